/*
 * Routes each launch by the int stored under "sp_check_item_key" in the "sp_check_flag"
 * preferences. A value of 1 closes the screen at once, 2 opens CheckFailActivity for a result, and
 * any other value shows the title bar and hosts CheckFragment. Every finish call here comes after
 * setCheckValue, so false is saved for "check" through SharedPreferenceUtil whenever this code
 * closes the screen.
 */
package com.solnonix.qzsport.checkfunc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.View.OnClickListener;

import com.solnonix.android.sdk.utils.SharedPreferenceUtil;
import com.solnonix.qzsport.R;
import com.solnonix.qzsport.ui.views.TitleBarView;

public class CheckActivity extends FragmentActivity {
	public static final int REQ_CODE_CHECK_OK = 10;
	public static final int REQ_CODE_CHECK_FAIL = 11;
	public static final int REQ_CODE_SETTINGS = 13;

	private Fragment mCheckFragment;
	private TitleBarView mTitlebar;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_pedo);

    	// 1: check passed, 2: check failed, otherwise not checked yet
    	SharedPreferences sp = getSharedPreferences("sp_check_flag", MODE_PRIVATE);
    	// Reads 0 when nothing has been written yet, which takes the last branch.
    	int checkflag = sp.getInt("sp_check_item_key", 0);
    	if (checkflag == 1) {
    		// Closes the screen without setting up the title bar or adding a fragment.
    		startMainPage();
    	} else if (checkflag == 2) {
    		// Only a result for REQ_CODE_CHECK_FAIL is handled below, and any result code leads to
    		// the same outcome. A recreated screen's fail screen is still on top, so it starts once.
    		if (savedInstanceState == null) {
    			startActivityForResult(new Intent(CheckActivity.this, CheckFailActivity.class), REQ_CODE_CHECK_FAIL);
    		}
    	} else {
	    	mTitlebar = (TitleBarView)findViewById(R.id.title_bar);
			mTitlebar.setTitle(R.string.pedo_app_name);
			mTitlebar.setBackColor(Color.TRANSPARENT);
			mTitlebar.setTitleColor(getResources().getColor(R.color.setting_color));
			mTitlebar.setLeftIcon(R.drawable.blue_arrow_left, new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCheckValue();
					finish();
				}
			});

	    	FragmentManager fm = getSupportFragmentManager();
	    	// After a recreation the restored fragment is found here, and only a fresh start adds
	    	// it, so no duplicate is added to the container.
	    	mCheckFragment = fm.findFragmentById(R.id.container);
			if (mCheckFragment == null) {
				mCheckFragment = new CheckFragment();
			}
			if (savedInstanceState == null) {
				fm.beginTransaction()
					.add(R.id.container, mCheckFragment)
					.commit();
			}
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);  
        // All three cases end alike, saving "check" as false and then finishing. The RESULT_OK
        // test only chooses between startMainPage and the same two calls written inline.
        switch(requestCode) {
        case REQ_CODE_CHECK_OK:
            if (resultCode == RESULT_OK) {
            	startMainPage();
            	return;
	        } else {
	        	setCheckValue();
	        	finish();
	        	return;
	        }
        // Any result code, including RESULT_CANCELED from the fail screen's back arrow, closes
        // this screen.
        case REQ_CODE_CHECK_FAIL:
        	setCheckValue();
        	finish();
            break;         
        case REQ_CODE_SETTINGS:
            if (resultCode == RESULT_OK) {  
            	startMainPage();
            	return;
            } else {  
            	setCheckValue();
            	finish();
            	return;
            }
        }      
    }
    /**
     * Changes only "check" with "others"; the sp_check_flag value is left as it is.
     */
    private void setCheckValue() {
    	SharedPreferenceUtil.save("others", CheckActivity.this, "check", false);
    }
    private void startMainPage() {
    	setCheckValue();
		finish();
    }
}
