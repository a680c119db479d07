/*
 * Uses the same host layout as the failure screen and holds CheckOkFragment. The back arrow
 * finishes with no result set, so the caller receives RESULT_CANCELED, while the fragment's button
 * returns RESULT_OK.
 */
package com.solnonix.qzsport.checkfunc;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.View.OnClickListener;

import com.solnonix.qzsport.R;
import com.solnonix.qzsport.ui.views.TitleBarView;

public class CheckOkActivity extends FragmentActivity {
	private Fragment mCheckOkFragment;
	private TitleBarView mTitlebar;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_pedo);

    	mTitlebar = (TitleBarView)findViewById(R.id.title_bar);
		mTitlebar.setTitle(R.string.pedo_app_name);
		mTitlebar.setBackColor(Color.TRANSPARENT);
		mTitlebar.setTitleColor(getResources().getColor(R.color.setting_color));
		// Only closes this screen; unlike CheckActivity, it does not change any saved check value.
		mTitlebar.setLeftIcon(R.drawable.blue_arrow_left, new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		FragmentManager fm = getSupportFragmentManager();
		// After recreation the restored fragment is found here, and only a fresh start adds one,
		// which avoids a duplicate in the container.
		mCheckOkFragment = fm.findFragmentById(R.id.container);
		if (mCheckOkFragment == null) {
			mCheckOkFragment = new CheckOkFragment();
		}
		if (savedInstanceState == null) {
			fm.beginTransaction()
				.add(R.id.container, mCheckOkFragment)
				.commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
    protected void onPause() {
		super.onPause();
	}
}
