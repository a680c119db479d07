/*
 * A base for fragments whose view is an empty FrameLayout unless a subclass overrides
 * onCreateView. Once the host activity is created, it calls the subclass hooks in a fixed order.
 * Its findViewById searches only this fragment's own view and returns null before that view
 * exists.
 */
package com.solnonix.qzsport.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solnonix.qzsport.R;
import com.solnonix.qzsport.ui.views.TitleBarView;

/**
 * 分析页Fragment基类: 视图建好后先 onTitleBarCreated(有标题栏时), 再 onViewCreated()。
 */
public abstract class MineBaseFragment extends Fragment {

	protected Context mContext;

	public abstract void onTitleBarCreated();

	public abstract void onViewCreated();

	@Override
	public void onAttach(android.app.Activity activity) {
		super.onAttach(activity);
		// Holds the attached activity for subclasses to use as a Context.
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(inflater.getContext());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getTitleBar searches through this fragment's findViewById, so the title bar must be
		// inside this fragment's view, not elsewhere in the activity.
		if (getTitleBar() != null) {
			onTitleBarCreated();
		}
		onViewCreated();
	}

	/** 本页布局中id为title_bar的标题栏, 没有时为null */
	public TitleBarView getTitleBar() {
		return (TitleBarView) findViewById(R.id.title_bar);
	}

	public View findViewById(int id) {
		View view = getView();
		// getView is null before onCreateView returns or after the view is destroyed.
		return view == null ? null : view.findViewById(id);
	}
}
