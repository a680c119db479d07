/*
 * Shows CheckFailFragment under a transparent title bar. The title bar's back arrow finishes
 * without setting a result, so the caller receives RESULT_CANCELED. The fragment's own button is
 * what returns RESULT_OK.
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

public class CheckFailActivity extends FragmentActivity {
	private Fragment mCheckFailFragment;
	private TitleBarView mTitlebar;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	setContentView(R.layout.activity_pedo);

    	mTitlebar = (TitleBarView)findViewById(R.id.title_bar);
		mTitlebar.setTitle(R.string.pedo_app_name);
		mTitlebar.setBackColor(Color.TRANSPARENT);
		mTitlebar.setTitleColor(getResources().getColor(R.color.setting_color));
		mTitlebar.setLeftIcon(R.drawable.blue_arrow_left, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only closes this screen; unlike CheckActivity, it does not change any saved
				// check value.
				finish();
			}
		});

		FragmentManager fm = getSupportFragmentManager();
		// A recreated activity gets its fragment back from the fragment manager, so the instance
		// is looked up first. A new one is added only on a fresh start, since adding again would
		// stack a second fragment in the container.
		mCheckFailFragment = fm.findFragmentById(R.id.container);
		if (mCheckFailFragment == null) {
			mCheckFailFragment = new CheckFailFragment();
		}
		if (savedInstanceState == null) {
			fm.beginTransaction()
				.add(R.id.container, mCheckFailFragment)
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
