package com.solnonix.qzsport.fragments;

public class StepFragment extends MineBaseFragment {
	public static StepFragment newInstance() {
		StepFragment fragment = new StepFragment();
		return fragment;
	}

	@Override
	public void onTitleBarCreated() {
	}

	@Override
	public void onViewCreated() {
	}
}
