/*
 * Supplies the pages of a pager that shows two summary figures, one value string per page. Each
 * page inflates a number and unit pair. Text colour follows the sportType field, and the unit
 * label follows the page position. Because getItemPosition always returns POSITION_NONE, each
 * setDataChange or setSportType call makes the pager rebuild all pages through instantiateItem.
 */
package com.solnonix.qzsport.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnonix.qzsport.R;

import java.util.List;

/**
 * GPS分析Fragment适配器
 */
public class GpsAnalysisFragmentAdapter extends PagerAdapter {  
	private Context context;
	private LayoutInflater inflater;
	/**
	 * 0, 1 and 2 select the purple, teal and pink colours. Other values keep the layout's default
	 * colours.
	 */
	public int sportType = 0;
	private List<String> list;

	public GpsAnalysisFragmentAdapter(List<String> list, Context context) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	 @Override  
	 public int getCount() {  
		 return list.size();
	 }  

	 @Override  
	 public boolean isViewFromObject(View view, Object object) {  
		 return view == object;  
	 }   

	 @Override  
	 public int getItemPosition(Object object) {  
		 // Tells the pager that every existing page is stale, so a new colour or value is applied
		 // after notifyDataSetChanged. Without this, pages already built would keep their old
		 // text.
		 return POSITION_NONE;  
	 }  
	   
	 @Override  
	 public Object instantiateItem(ViewGroup container, int position) {   
		 // The page view itself is the key object returned to the pager. That is why
		 // isViewFromObject compares by identity and destroyItem removes the object directly.
		 View imageLayout = inflater.inflate(R.layout.adapter_fragment_gps_analysis, container, false);
		 ((ViewPager) container).addView(imageLayout); 
		 
		 TextView num_tv = (TextView) imageLayout.findViewById(R.id.num_tv);
		 TextView unit_tv = (TextView) imageLayout.findViewById(R.id.unit_tv);
		 
		 switch (sportType) {
		case 0:
			num_tv.setTextColor(Color.parseColor("#BB00F7"));
			unit_tv.setTextColor(Color.parseColor("#BB00F7"));  
			
			// Position 0 is labelled steps for walking and distance for running or riding.
			if (position==0) {
				unit_tv.setText(context.getString(R.string.total_steps)); 
			}
			break;
		case 1:
			num_tv.setTextColor(Color.parseColor("#00CDC7"));
			unit_tv.setTextColor(Color.parseColor("#00CDC7"));  
			
			if (position==0) {
				unit_tv.setText(context.getString(R.string.total_distance)); 
			}
			break;
		case 2:
			if (position==0) {
				unit_tv.setText(context.getString(R.string.total_distance));
			}
			num_tv.setTextColor(Color.parseColor("#FF0091"));
			unit_tv.setTextColor(Color.parseColor("#FF0091"));  
			break;
		}
		 // Position 1 is always labelled as heat. Positions after 1 keep the unit text from the
		 // layout.
		 if (position==1) {
			 unit_tv.setText(context.getString(R.string.total_heat));
		 }
		 num_tv.setText(list.get(position));   
		 return imageLayout;  
	 }  

	 @Override  
	 public void restoreState(Parcelable state, ClassLoader loader) {}  

	 @Override  
	 public Parcelable saveState() {  
		 // No state is kept, so pages are rebuilt from the list after the pager is restored.
		 return null;  
	 }  

	 @Override  
	 public void startUpdate(View container) {  
	 }  

	 @Override  
	 public void finishUpdate(View container) {  
	 }  

	 @Override  
	 public void destroyItem(View container, int position, Object object) {  
	     ((ViewPager) container).removeView((View) object);   
	 } 
	 
	 /**
	  * 刷新
	  */
	 public void setDataChange(List<String> list) {  
		 // The list size sets the page count, and each string is shown as the number on its page.
		 this.list = list;
		 notifyDataSetChanged();
	 }
	 
	 public void setSportType(int sportType) {
		 this.sportType = sportType;
		 notifyDataSetChanged();
	 }
}
