/*
 * Hosts one of two analysis fragments in R.id.home_content_fragment and lets a RayMenu switch
 * between them. onCreate fills the menu with the ride, run and walk icons and reads sportType and
 * date from the launching intent. It then opens the GPS fragment for a non-negative sportType and
 * the heat fragment otherwise. Each menu tap swaps the tapped icon with the current selection and
 * calls the matching switch method, which creates its fragment once, reuses it, and commits a
 * replace only when it differs from currentFragment.
 */
package com.solnonix.qzsport.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.solnonix.android.sdk.utils.LogUtil;
import com.solnonix.qzsport.R;
import com.solnonix.qzsport.fragments.GpsAnalysisFragment;
import com.solnonix.qzsport.fragments.HeatAnalysisFragment;
import com.solnonix.qzsport.fragments.StepFragment;
import com.solnonix.qzsport.ui.views.RayMenu;
import com.solnonix.qzsport.utils.DateUtil;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

public class HeatAnalysisActivity extends BaseActivity {
	private static final int[] menus = {
			R.drawable.ic_analysis_ride,
			R.drawable.ic_analysis_run,
			R.drawable.ic_analysis_walk
			};
    private RayMenu rayMenu;
	/**
	 * Public static, so one value is shared by every instance. It starts as the time at class
	 * load, and onCreate overwrites it with the intent's "date" extra, which is null when that
	 * extra is absent.
	 */
	public static String date= DateUtil.getCurrentTime();
	private GpsAnalysisFragment  mGpsAnalysisFragment;
	private HeatAnalysisFragment mHeatAnalysisFragment;
	private StepFragment mStepFragment;
	private FragmentManager  mFragmentManager = null;
	/**
	 * The switch methods compare against this so they skip the replace transaction for the
	 * fragment already shown.
	 */
	private Fragment currentFragment = null;
	/**
	 * -1 marks the heat view; 0, 1 and 2 are the walk, run and ride types passed to the GPS
	 * fragment.
	 */
	private int sportType = -1;
	private List<Integer> list;
	/**
	 * Drawable id of the selected icon, kept out of list so the menu offers only the other
	 * choices.
	 */
	private int selectMenu;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_analysis);
		rayMenu = (RayMenu) findViewById(R.id.ray_menu);
		
		list = new ArrayList<Integer>();
        list.add(R.drawable.ic_analysis_ride);
        list.add(R.drawable.ic_analysis_run);
        list.add(R.drawable.ic_analysis_walk);
		
		selectMenu=R.drawable.ic_analysis_heat;
		int count =list.size();
		for (int i = 0; i < count; i++) {
			ImageView item = new ImageView(this);
			item.setImageResource(list.get(i));
			// The drawable id doubles as the tag, so onClick can read which icon was tapped and
			// switch on it.
			item.setTag(list.get(i));
			final int position = i;
			rayMenu.addItem(item,new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LogUtil.d("wxf", "position="+position);
					int res = (Integer) v.getTag();
					// the tapped item becomes the selection, the previous selection goes back into the menu
					list.remove(position);
					list.add(0, selectMenu);
					selectMenu = res;
					rayMenu.setList(list);
					switch (res) {
					case R.drawable.ic_analysis_heat:
						switchHeatAnalysisFragment();
						break;
					case R.drawable.ic_analysis_ride:
						switchGpsAnalysisFragment(2);
						break;
					case R.drawable.ic_analysis_run:
						switchGpsAnalysisFragment(1);
						break;
					case R.drawable.ic_analysis_walk:
						switchGpsAnalysisFragment(0);
						break;
					default:
						break;
					}
				}
			});
		}
	
		// A missing extra gives -1, so the heat fragment opens.
		sportType = getIntent().getIntExtra("sportType", -1);
		date=getIntent().getStringExtra("date");
		if(sportType >= 0)switchGpsAnalysisFragment(sportType);
		else switchHeatAnalysisFragment();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
    private void	switchHeatAnalysisFragment(){
    	// The event is reported on every call, even when the heat fragment is already showing.
    	TCAgent.onEvent(this, "heat_ana", "ha_ha");
    	if(mHeatAnalysisFragment == null){
    		mHeatAnalysisFragment = HeatAnalysisFragment.newInstance();
    	}
    	
    	if(mFragmentManager == null){
    		mFragmentManager = getSupportFragmentManager();
    	}

    	if(currentFragment != mHeatAnalysisFragment){
    		FragmentTransaction ft = mFragmentManager.beginTransaction();
    		ft.replace(R.id.home_content_fragment, mHeatAnalysisFragment);
    		ft.commit();
    		currentFragment = mHeatAnalysisFragment;
    		// The heat view is marked by -1.
    		sportType = -1;
    	}
    }
    /**
     * The fragment is built with the first type requested. Later types reach it only through
     * changeTypeTab, which runs on every call, including right after creation.
     */
    private void	switchGpsAnalysisFragment(int type){
    	if(mGpsAnalysisFragment == null){
    		mGpsAnalysisFragment = GpsAnalysisFragment.newInstance(type);
    	}
    	
    	if(mFragmentManager == null){
    		mFragmentManager = getSupportFragmentManager();
    	}
     	if(mGpsAnalysisFragment != null) mGpsAnalysisFragment.changeTypeTab(type);
    	if(currentFragment != mGpsAnalysisFragment){
    		FragmentTransaction ft = mFragmentManager.beginTransaction();
    		ft.replace(R.id.home_content_fragment, mGpsAnalysisFragment);
    		ft.commit();
    		currentFragment = mGpsAnalysisFragment;
    		sportType = type;
    	}
    }
    private void	switchStepFragment(){
    	if(mStepFragment == null){
    		mStepFragment = StepFragment.newInstance();
    	}
    	
    	if(mFragmentManager == null){
    		mFragmentManager = getSupportFragmentManager();
    	}
    	
    	if(currentFragment != mStepFragment){
    		FragmentTransaction ft = mFragmentManager.beginTransaction();
    		ft.replace(R.id.home_content_fragment, mStepFragment);
    		ft.commit();
    		currentFragment = mStepFragment;
    	}
    }
}
