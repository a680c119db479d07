/*
 * Hosts a LoginFragment in the shared fragment_container layout. Any saved instance state is
 * copied into the new fragment's arguments before replace places it, so the fragment reads
 * restored values from its arguments.
 */
package com.solnonix.qzsport.ui.usercenter;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.solnonix.qzsport.R;
import com.solnonix.qzsport.fragments.LoginFragment;
import com.solnonix.qzsport.ui.BaseActivity;

public class LoginActivity extends BaseActivity {

	private LoginFragment mFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common);

		mFragment = new LoginFragment();
		if (savedInstanceState != null) {
			mFragment.getArguments().putAll(savedInstanceState);
		}

		// Add the fragment to the activity.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The fragment was created just above, so isAdded is false here and the replace is
		// committed on every create.
		if(!mFragment.isAdded()) {
			ft.replace(R.id.fragment_container, mFragment).commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void onWeixinLoginClick(View v) {
		
	}
	
	public void onQQLoginClick(View v) {
		
	}
	
	public void onWeiboLoginClick(View v) {
		
	}

}
