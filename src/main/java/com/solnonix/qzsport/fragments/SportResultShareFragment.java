/*
 * Shows a single centered text label as the whole page, built in code with no layout resource.
 */
package com.solnonix.qzsport.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** 运动成绩分享页 */
public class SportResultShareFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView tv = new TextView(inflater.getContext());
		tv.setGravity(Gravity.CENTER);
		tv.setText("运动成绩分享");
		return tv;
	}
}
