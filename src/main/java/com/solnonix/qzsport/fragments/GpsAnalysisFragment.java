/*
 * Shows one day's analysis for walking, running or riding, with the day taken from
 * HeatAnalysisActivity.date and the sport from the static sportType (0 walk, 1 run, 2 ride).
 * querySportTypeData builds a list with one summary row from the day's step record at the front,
 * followed by the recorded sessions of that type. It passes the list to the adapter and fills two
 * header totals: steps and heat for walking, distance and heat for running and riding.
 * changeTypeTab updates the title and the adapter's type, stores the new type and reloads.
 * initViews must run before any query, because the query writes to the views and adapter it
 * creates.
 */
package com.solnonix.qzsport.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnonix.android.sdk.db.DBManager;
import com.solnonix.android.sdk.db.SportInfo;
import com.solnonix.android.sdk.db.StepsInfo;
import com.solnonix.android.sdk.db.UserInfo;
import com.solnonix.android.sdk.step.PedometerSettings;
import com.solnonix.android.sdk.type.StepType;
import com.solnonix.android.sdk.utils.LogUtil;
import com.solnonix.qzsport.R;
import com.solnonix.qzsport.adapter.GPSAnalysisTrackAdapter;
import com.solnonix.qzsport.ui.DefaultRunActivity;
import com.solnonix.qzsport.ui.GpsAnalysisMapActivity;
import com.solnonix.qzsport.ui.HeatAnalysisActivity;
import com.solnonix.android.sdk.utils.LocalUtils;
import com.solnonix.android.sdk.utils.TargetUtils;
import com.solnonix.qzsport.utils.DateUtil;
import com.solnonix.qzsport.utils.MathUtil;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

public class GpsAnalysisFragment extends MineBaseFragment {

	/**
	 * Set in onCreate and again in initViews. querySportTypeData returns early while it is null.
	 */
	private Context context;

	private TextView left_tv;
	private TextView left_unit_tv;
	private TextView right_tv;
	private TextView right_unit_tv;

	private ListView listView;
	/**
	 * Empty list given to the adapter when it is created. Later data arrives through setDataChange
	 * with sportInfos.
	 */
	private List<SportInfo> list;
	private GPSAnalysisTrackAdapter trackAdapter;
	
	/**
	 * Rebuilt on every query. The row-click handler indexes into it by position, so it has to
	 * match what the adapter shows.
	 */
	private List<SportInfo> sportInfos;
	private ImageView empty_iv;
	private ImageView line_iv;

	/**
	 * Drawable for the focused tab, chosen for types 0, 1 and 2 by initViews and switchFocus. Any
	 * other type keeps the previous value.
	 */
	public int focusRes = R.drawable.analysis_focus_walk;
	
	/**
	 * Static, so every instance shares one value. newInstance and changeTypeTab write it, and the
	 * title, views, query and click handlers all read it.
	 */
	public static int sportType = 0;

	/**
	 * GPS 分析 type: 0步行 1跑步 2骑车
	 */
	public static GpsAnalysisFragment newInstance(int type) {
		GpsAnalysisFragment fragment = new GpsAnalysisFragment();
		// The type goes into the static field, not onto the new instance, so the most recent call
		// decides the type for every instance.
		sportType = type;
		return fragment;
	}

	@Override
	public void onTitleBarCreated() {
		getTitleBar().setLeftIcon(R.drawable.blue_arrow_left,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The back arrow closes the whole host activity, not just this fragment.
						getActivity().finish();
					}
				});
		getTitleBar().setTitleColor(getResources().getColor(R.color.setting_color));//标题颜色
		getTitleBar().setBackColor(Color.TRANSPARENT);//设置背景色
		// The title is chosen by sport type. Any value other than 0, 1 or 2 leaves it unset.
		switch (sportType) {
		case 0:
			getTitleBar().setTitle(getResources().getString(R.string.title_analysis_walk));
			break;
		case 1:
			getTitleBar().setTitle(getResources().getString(R.string.title_analysis_run));
			break;
		case 2:
			getTitleBar().setTitle(getResources().getString(R.string.title_analysis_ride));
			break;

		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.fragment_gps_analysis, container, false);
	}

	@Override
	public void onViewCreated() {
		// Views are looked up before initData runs, because the query writes to the adapter, the
		// list and the image views.
		initViews();
		initData();
	}

	private void initViews() {
		switch (sportType) {
		case 0:
			focusRes = R.drawable.analysis_focus_walk;
			break;
		case 1:
			focusRes = R.drawable.analysis_focus_run;
			break;
		case 2:
			focusRes = R.drawable.analysis_focus_ride;
			break;

		default:
			break;
		}
		context = getActivity();
		
		left_tv = (TextView) findViewById(R.id.left_tv);
		left_unit_tv = (TextView) findViewById(R.id.left_unit_tv);
		right_tv = (TextView) findViewById(R.id.right_tv);
		right_unit_tv = (TextView) findViewById(R.id.right_unit_tv);

		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only rows with a non-zero dataType open the map. The summary row built in
				// querySportTypeData has dataType 0, so tapping it does nothing.
				if(sportInfos.get(position).dataType != 0){
					Intent intent = new Intent(context,GpsAnalysisMapActivity.class);
					intent.putExtra("sportInfo",sportInfos.get(position));
					startActivity(intent);
				}
			}
		});
		list = new ArrayList<SportInfo>();
		trackAdapter = new GPSAnalysisTrackAdapter(getActivity(), list);
		listView.setAdapter(trackAdapter);
		// The adapter is told the current type so its rows match it. changeTypeTab updates this
		// through the switch methods.
		trackAdapter.setSportType(sportType);
		
		empty_iv = (ImageView) findViewById(R.id.empty_iv);
		line_iv = (ImageView) findViewById(R.id.line_iv);
		empty_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the empty-state image starts DefaultRunActivity and passes along the
				// current sportType.
				Intent intent = new Intent(context,DefaultRunActivity.class);
				intent.putExtra("sportType", sportType);
				context.startActivity(intent);
			}
		});
	}

	private void initData() {
		querySportTypeData();
	}

	private void querySportTypeData() {
		// Without an activity no database or preferences can be reached, so the query is skipped.
		if (context == null)
			return;
		sportInfos = new ArrayList<SportInfo>();
		UserInfo userInfo = DBManager.getInstance(context).findUserInfo();
		PedometerSettings settings = new PedometerSettings(PreferenceManager.getDefaultSharedPreferences(context));
		// Height comes from the stored user profile, or from the pedometer settings if there is no
		// profile. Only the walk summary uses it, to turn steps into distance.
		double height = userInfo != null ? userInfo.getHeight()
				: settings.getBodyHeight();
		LogUtil.d("wxf","sportType="+sportType);
		// Recorded sessions of this type between the start and end of the selected day.
		List<SportInfo> sports = SportInfo.getSportsListByDate(context,
				sportType, DateUtil.startDayTime(HeatAnalysisActivity.date),
				DateUtil.endDayTime(HeatAnalysisActivity.date));
		// The day's step record for this type. If there is none, an empty StepsInfo takes its
		// place so the summary row is still built.
		StepsInfo stepInfo = DBManager.getInstance(mContext)
				.getSomeDayStepInfo(
						DateUtil.startDayTime(HeatAnalysisActivity.date),
						sportType);
		if(stepInfo == null){
			stepInfo = new StepsInfo();
		}
		// Each known type puts one summary row at index 0, ahead of the sessions. Walk converts
		// the step count to distance using height, run uses the step value directly as distance,
		// and ride uses zeros.
		switch (sportType) {
		case 0:
			SportInfo sportInfo = new SportInfo();
			sportInfo.sportHeat = stepInfo.getStepHeat();
			sportInfo.dataType = 0;
			sportInfo.sportDistance = (MathUtil.getWalkDistance(height,stepInfo.getStepValue()));
			sportInfos.add(sportInfo);
			break;
		case 1:
			sportInfo = new SportInfo();
			sportInfo.sportHeat = stepInfo.getStepHeat();
			sportInfo.sportDistance = stepInfo.getStepValue();
			sportInfo.dataType = 0;
			sportInfos.add(sportInfo);
			break;
		case 2:
			sportInfo = new SportInfo();
			sportInfo.sportHeat = 0;
			sportInfo.sportDistance = 0;
			sportInfo.dataType = 0;
			sportInfos.add(sportInfo);
			break;
		default:
			break;
		}
		// A null session list leaves only the summary row.
		if (sports != null){
			sportInfos.addAll(sports);
		} 
		// For types 0 to 2 a summary row is always present, so the list is shown and the
		// empty-state image is hidden.
		trackAdapter.setDataChange(sportInfos);
		listView.setVisibility(View.VISIBLE);
		empty_iv.setVisibility(View.GONE);
		line_iv.setVisibility(View.VISIBLE);
		switch (sportType) {
		case 0:
			// Header totals are filled only while an activity is attached, since the unit labels
			// come from it.
			if (getActivity() != null) {
				StepsInfo commWalkInfo = DBManager.getInstance(mContext)
						.getSomeDayStepInfo(
								DateUtil.startDayTime(HeatAnalysisActivity.date),
								StepType.WALK);
				double commWalkHeat = 0;
				if (commWalkInfo != null)
					commWalkHeat = commWalkInfo.getStepHeat();
				// Walk heat is the heat from recorded walk sessions in the day's range plus the
				// heat of the day's WALK step record, or 0 if that record is missing.
				double walkHeat = DBManager.getInstance(mContext).queryWalkHeat(
						mContext,
						DateUtil.startDayTime(HeatAnalysisActivity.date),
						DateUtil.endDayTime(HeatAnalysisActivity.date))
						+ commWalkHeat;

				// Steps are recorded walk steps plus common walk steps over the same day range.
				float walkSteps = DBManager.getInstance(mContext).queryDateWalkSteps(
						DateUtil.startDayTime(HeatAnalysisActivity.date),
						DateUtil.endDayTime(HeatAnalysisActivity.date))
						+ DBManager.getInstance(mContext).queryCommonWalkSteps(
								context,
								DateUtil.startDayTime(HeatAnalysisActivity.date),
								DateUtil.endDayTime(HeatAnalysisActivity.date));
				// The float step total is cast to int, so 1234.7 is shown as 1234.
				left_tv.setText((int) walkSteps + "");
				left_unit_tv.setText(getActivity().getString(
						R.string.total_steps));
				// Heat is rounded to one decimal before it is formatted.
				right_tv.setText(TargetUtils.splitDot(LocalUtils.round(walkHeat, 1)));
				right_unit_tv.setText(getActivity().getString(
						R.string.total_heat));
				left_tv.setTextColor(getResources().getColor(R.color.target_walk_select_color));
				left_unit_tv.setTextColor(getResources().getColor(R.color.target_walk_select_color));
				right_tv.setTextColor(getResources().getColor(R.color.target_walk_select_color));
				right_unit_tv.setTextColor(getResources().getColor(R.color.target_walk_select_color));
				
				empty_iv.setImageResource(R.drawable.empty_walk_tip);
			}
			break;
		case 1:
			if (getActivity() != null) {
				float runDistance = DBManager.getInstance(mContext)
						.queryRunDistance(
								context,
								DateUtil.startDayTime(HeatAnalysisActivity.date),
								DateUtil.endDayTime(HeatAnalysisActivity.date));
				// Run heat adds the day's RUN step-record heat to the session heat, the same way
				// walk heat is built.
				StepsInfo commRunInfo = DBManager.getInstance(mContext)
						.getSomeDayStepInfo(
								DateUtil.startDayTime(HeatAnalysisActivity.date),
								StepType.RUN);
				double comRunHeat = 0;
				if (commRunInfo != null)
					comRunHeat = commRunInfo.getStepHeat();
				double runHeat = DBManager.getInstance(mContext).queryRunHeat(
						mContext,
						DateUtil.startDayTime(HeatAnalysisActivity.date),
						DateUtil.endDayTime(HeatAnalysisActivity.date))
						+ comRunHeat;
				// Distance is divided by 1000 and rounded to two places, so 5230 shows as 5.23.
				left_tv.setText(TargetUtils.splitDot(LocalUtils.round(runDistance / 1000f, 2)));
				left_unit_tv.setText(getActivity().getString(
						R.string.total_distance));
				right_tv.setText(TargetUtils.splitDot(LocalUtils.round(runHeat, 1)));
				right_unit_tv.setText(getActivity().getString(
						R.string.total_heat));
				left_tv.setTextColor(getResources().getColor(R.color.target_run_select_color));
				left_unit_tv.setTextColor(getResources().getColor(R.color.target_run_select_color));
				right_tv.setTextColor(getResources().getColor(R.color.target_run_select_color));
				right_unit_tv.setTextColor(getResources().getColor(R.color.target_run_select_color));
				
				empty_iv.setImageResource(R.drawable.empty_run_tip);
			}
			break;
		case 2:
			if (getActivity() != null) {
				float rideDistance = DBManager.getInstance(mContext)
						.queryRideDistance(
								context,
								DateUtil.startDayTime(HeatAnalysisActivity.date),
								DateUtil.endDayTime(HeatAnalysisActivity.date));
				// Ride heat comes only from the sessions query. Unlike walk and run, no
				// step-record heat is added.
				float rideHeat = DBManager.getInstance(mContext).queryRideHeat(
						mContext,
						DateUtil.startDayTime(HeatAnalysisActivity.date),
						DateUtil.endDayTime(HeatAnalysisActivity.date));
				// Ride distance keeps one decimal, so 12345 becomes 12.345 and shows as 12.3.
				left_tv.setText(TargetUtils.splitDot(LocalUtils.round(rideDistance / 1000f, 1)));
				left_unit_tv.setText(getActivity().getString(
						R.string.total_distance));
				right_tv.setText(TargetUtils.splitDot(LocalUtils.round(rideHeat, 1)));
				right_unit_tv.setText(getActivity().getString(
						R.string.total_heat));
				left_tv.setTextColor(getResources().getColor(R.color.target_ride_select_color));
				left_unit_tv.setTextColor(getResources().getColor(R.color.target_ride_select_color));
				right_tv.setTextColor(getResources().getColor(R.color.target_ride_select_color));
				right_unit_tv.setTextColor(getResources().getColor(R.color.target_ride_select_color));
				
				empty_iv.setImageResource(R.drawable.empty_ride_tip);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Uses the same type-to-drawable mapping as initViews, and leaves focusRes unchanged for
	 * unknown types.
	 */
	private void switchFocus(int type) {
		switch (type) {
		case 0:
			focusRes = R.drawable.analysis_focus_walk;
			break;
		case 1:
			focusRes = R.drawable.analysis_focus_run;
			break;
		case 2:
			focusRes = R.drawable.analysis_focus_ride;
			break;

		default:
			break;
		}
	}
	
	/** 改变tab 走 跑 骑*/
	public void changeTypeTab(int type) {
		LogUtil.d("wxf", "type="+type);
		// The title and adapter type are updated first. An unknown type is still stored and
		// queried below.
		switch (type) {
		case 0: switchWalkType();break;
		case 1:	switchRunType();break;
		case 2: switchRideType();break;
		default:break;
		}
		// Must be set before querySportTypeData, which reads sportType to choose the day's data
		// and the header.
		sportType = type;
		switchFocus(type);
		querySportTypeData();
	}

	
	private void switchWalkType() {
		// Reports the tab switch to the analytics agent, even if the title bar is missing.
		TCAgent.onEvent(getActivity(), "distance_ana", "ha_walk");
		// When there is no title bar, both the title change and the adapter's type update are
		// skipped, but changeTypeTab still stores the type and reloads.
		if (getTitleBar() != null) {
			if (getActivity() != null) {
				getTitleBar().setTitle(getActivity().getResources().getString(R.string.title_analysis_walk));
			}
			trackAdapter.setSportType(0);
		}
	}

	private void switchRunType() {
		TCAgent.onEvent(getActivity(), "distance_ana", "ha_run");
		if (getTitleBar() != null) {
			if (getActivity() != null) {
				getTitleBar().setTitle(getActivity().getResources().getString(R.string.title_analysis_run));
			}
			trackAdapter.setSportType(1);
		}
	}

	private void switchRideType() {
		TCAgent.onEvent(getActivity(), "distance_ana", "ha_ride");
		if (getTitleBar() != null) {
			if (getActivity() != null) {
				getTitleBar().setTitle(getActivity().getResources().getString(R.string.title_analysis_ride));
			}
			trackAdapter.setSportType(2);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Captured this early so context is available before the views are created.
		context = getActivity();
	}

}
