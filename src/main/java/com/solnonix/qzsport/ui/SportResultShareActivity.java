/*
 * Hosts SportResultShareFragment in the shared single-container layout, creating it once per
 * activity instance.
 */
package com.solnonix.qzsport.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.solnonix.qzsport.R;
import com.solnonix.qzsport.fragments.SportResultShareFragment;

public class SportResultShareActivity extends BaseActivity{

	private SportResultShareFragment mFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common);
		
        if(mFragment == null){
        	mFragment = new SportResultShareFragment();
        }
        // savedInstanceState is passed as the fragment's arguments, so on a first launch they are
        // null.
        mFragment.setArguments(savedInstanceState);
        
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Replacing only when the fragment is not added avoids committing it twice.
        if (!mFragment.isAdded()){
          ft.replace(R.id.fragment_container, mFragment).commit();
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
