/*
 * Declares a fragment whose title-bar and view-created callbacks do nothing.
 */
package com.solnonix.qzsport.fragments;

public class StepFragment extends MineBaseFragment {
	public static StepFragment newInstance() {
		return new StepFragment();
	}

	@Override
	public void onTitleBarCreated() {
	}

	@Override
	public void onViewCreated() {
	}
}
