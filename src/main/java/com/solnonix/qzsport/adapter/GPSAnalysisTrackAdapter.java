/*
 * Binds a list of SportInfo records to rows of a sport history list. getView reuses row views
 * through a Holder stored in the view tag and fills distance, duration, time range and calories
 * for each record. The icon set depends on the shared sportType field, and the row layout depends
 * on each record's dataType. setDataChange and setSportType replace state and call
 * notifyDataSetChanged, so every visible row is rebound.
 */
package com.solnonix.qzsport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnonix.android.sdk.db.SportInfo;
import com.solnonix.qzsport.R;
import com.solnonix.android.sdk.utils.LocalUtils;
import com.solnonix.android.sdk.utils.TargetUtils;
import com.solnonix.qzsport.utils.DateUtil;

import java.util.List;

/**
 * GPS分析轨迹
 */
public class GPSAnalysisTrackAdapter extends BaseAdapter {  
	/**
	 * Held by reference, so changes made by the caller to this list show up on the next rebind.
	 */
	private List<SportInfo> list;
	public Context context;
	private LayoutInflater mInflater; 
	/**
	 * 0, 1 and 2 pick the walk, run and ride icons. Any other value sets no image, so a recycled
	 * row keeps the icon it had before.
	 */
	public int sportType = 0;

	public GPSAnalysisTrackAdapter(Context context, List<SportInfo> list) {  
		this.list = list;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) { 
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// A new row is inflated only when there is no view to recycle. Otherwise the Holder saved
		// in the tag supplies the child views without another findViewById.
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.adapter_fragment_gps_analysis_track, null);
			convertView.setTag(holder); 
			holder.sport_iv = (ImageView) convertView.findViewById(R.id.sport_iv);
			holder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
			holder.distance_tv = (TextView) convertView.findViewById(R.id.distance_tv);
			holder.sportTime_tv = (TextView) convertView.findViewById(R.id.sportTime_tv);
			holder.dot_iv = (ImageView) convertView.findViewById(R.id.dot_iv);
			holder.heat_tv = (TextView) convertView.findViewById(R.id.heat_tv);
		} else {
			holder = (Holder) convertView.getTag();
		} 
		SportInfo sportinfo = list.get(position);

		// Converts metres to kilometres before rounding to two places, e.g. 2500 becomes 2.5.
		double distance = LocalUtils.round(sportinfo.sportDistance / 1000.0, 2);
		holder.distance_tv.setText(distance + "");
		// dataType 0 rows have no start or end times, so the time range and dot are hidden and the
		// duration is derived from distance. Any other dataType shows the real start–end hours and
		// their offset.
		if (sportinfo.dataType == 0) {
			holder.time_tv.setVisibility(View.GONE);
			holder.dot_iv.setVisibility(View.GONE);

			// The truncating int cast matters here. For example, 2500 m gives 2.5 / 5 * 60 = 30,
			// and 50 m gives 0.05 / 5 * 60 = 0.6, which becomes 0.
			int time = (int) (LocalUtils.round(sportinfo.sportDistance / 1000.0, 2) / 5 * 60);// 单位分钟
			// Only a zero distance shows "0". A short nonzero distance that truncates to 0
			// minutes, such as the 50 m case, is shown as "1".
			if (time == 0 && distance == 0) {
				holder.sportTime_tv.setText("0");
			} else {
				holder.sportTime_tv.setText(time == 0 ? "1" : time + "");
			}
			switch (sportType) {
			case 0:
				holder.sport_iv.setImageResource(R.drawable.analysis_item_walk);
				break;
			case 1:
				holder.sport_iv.setImageResource(R.drawable.analysis_item_run);
				break;
			case 2:
				holder.sport_iv.setImageResource(R.drawable.analysis_item_ride);
				break;
			}
		} else {		
		    // The visibility changes are undone here because a recycled dataType 0 row may have
		    // hidden these views.
		    holder.time_tv.setText(DateUtil.getHourFromTime(sportinfo.startDate) + " — " + DateUtil.getHourFromTime(sportinfo.endDate));
			holder.time_tv.setVisibility(View.VISIBLE);
			holder.sportTime_tv.setText(DateUtil.getOffsetTimes(sportinfo.startDate, sportinfo.endDate) + "");
			holder.dot_iv.setVisibility(View.VISIBLE);
			switch (sportType) {
			case 0:
				holder.sport_iv.setImageResource(R.drawable.walk_item_bg);
				break;
			case 1:
				holder.sport_iv.setImageResource(R.drawable.run_item_bg);
				break;
			case 2:
				holder.sport_iv.setImageResource(R.drawable.ride_item_bg);
				break;
			}
		}
		// Calories are rounded to one place, then passed through TargetUtils.splitDot before
		// display.
		holder.heat_tv.setText(TargetUtils.splitDot(LocalUtils.round(sportinfo.sportHeat, 1)) + "");
		return convertView;
	}
	
	/**
	 * 刷新数据
	 */
	public void setDataChange(List<SportInfo> list) {  
		// Swaps in a new list rather than merging it, then asks the list to rebind all rows.
		this.list = list;
		notifyDataSetChanged();
	}
	
	/**
	 * Changing the type changes the icon of every row, so all rows are refreshed.
	 */
	public void setSportType(int sportType) {
		this.sportType = sportType;
		notifyDataSetChanged();
	}
	
	private final class Holder {
		ImageView sport_iv,dot_iv;
		TextView time_tv,distance_tv,sportTime_tv,heat_tv; 
	}
}
