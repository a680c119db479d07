/*
 * Inflates the login layout and does nothing else; it always starts with an empty, non-null
 * arguments bundle.
 */
package com.solnonix.qzsport.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnonix.qzsport.R;

/** 登录页: 按钮通过 android:onClick 交给宿主的 onWeixinLoginClick / onQQLoginClick / onWeiboLoginClick */
public class LoginFragment extends Fragment {

	public LoginFragment() {
		// 宿主恢复时往参数里合并保存的状态, 所以参数不能为null
		setArguments(new Bundle());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_login, container, false);
	}
}
