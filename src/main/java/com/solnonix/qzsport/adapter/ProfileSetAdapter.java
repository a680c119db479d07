/*
 * Renders a row of selectable profile options. In mode 0 each cell shows a woman or man image. In
 * modes 1–4 each cell shows a text value, sized by the mode. selectPosition decides which cell
 * gets the selected background and the emphasised style. Every setter calls notifyDataSetChanged
 * so all cells are restyled at once.
 */
package com.solnonix.qzsport.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solnonix.qzsport.R;
import com.solnonix.qzsport.ui.views.HelBoldTextView;

import java.util.List;

public class ProfileSetAdapter extends BaseAdapter {	
	private List<String> list;
	public Context context;
	private LayoutInflater mInflater;
	/**
	 * selectPosition is compared with the list position. mode 0 means image cells; modes 1–4
	 * choose the text sizes and margins below.
	 */
	public int selectPosition = 0, mode = 0; 
	private Typeface tf;

	public ProfileSetAdapter(Context context, List<String> list) {  
		this.list = list;
		this.context = context;
		mInflater = LayoutInflater.from(context);
		// The bold condensed font is applied only to the selected text cell.
		tf = Typeface.createFromAsset(context.getAssets(), "font/HelveticaNeueLTPro-BdCn.ttf"); 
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
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.adapter_profile_set_item, null);
			convertView.setTag(holder);
			holder.backgroud_iv = convertView.findViewById(R.id.backgroud_iv);  
			holder.sex_iv = (ImageView) convertView.findViewById(R.id.sex_iv);
			holder.value_tv = (HelBoldTextView) convertView.findViewById(R.id.value_tv);
		} else {
			holder = (Holder) convertView.getTag();
		} 

		// In mode 0, position 0 shows the woman image and every other position shows the man
		// image.
		if (mode==0) {
			holder.sex_iv.setVisibility(View.VISIBLE);
			holder.value_tv.setVisibility(View.GONE);
			if (selectPosition == position) {
				holder.backgroud_iv.setBackgroundResource(R.drawable.profilel_select_bg);
				if (position == 0) {
					holder.sex_iv.setImageResource(R.drawable.profile_woman_select);
				} else {
					holder.sex_iv.setImageResource(R.drawable.profile_man_select);
				} 
			} else {
				holder.backgroud_iv.setBackgroundResource(R.drawable.profile_unselect_bg);
				if (position == 0) {
					holder.sex_iv.setImageResource(R.drawable.profile_woman_unselect);
				} else {
					holder.sex_iv.setImageResource(R.drawable.profile_man_unselect);
				}
			} 
		} else {
			holder.sex_iv.setVisibility(View.GONE);
			holder.value_tv.setVisibility(View.VISIBLE);
			if (selectPosition == position) { 
				holder.backgroud_iv.setBackgroundResource(R.drawable.profilel_select_bg); 
				holder.value_tv.setTypeface(tf);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.value_tv.getLayoutParams(); 
				// setTextSize(float) is in sp, while topMargin is in pixels. For example, mode 3
				// gives 50 sp text with a 15 px top margin. For other modes the size and margin
				// are left as they were on the recycled view.
				if(mode == 1 || mode == 2){
					params.topMargin = -8;
					holder.value_tv.setTextSize(60f);
				}else if(mode == 3){
					params.topMargin = 15;
					holder.value_tv.setTextSize(50f);
				}else if(mode == 4){
					params.topMargin = 50;
					holder.value_tv.setTextSize(30f);
				}   
				// The changed params are assigned back so the layout is measured again.
				holder.value_tv.setLayoutParams(params);
			} else { 
				holder.backgroud_iv.setBackgroundResource(R.drawable.profile_unselect_bg);
				// Unselected text is 20 sp in every mode except mode 4, where it becomes 16 sp,
				// and the typeface is reset.
				holder.value_tv.setTextSize(20f); 
				holder.value_tv.setTypeface(Typeface.DEFAULT);
				if(mode == 1 || mode == 2 || mode == 3){
					holder.value_tv.setTextSize(20f);
				}else if(mode == 4){
					holder.value_tv.setTextSize(16f);
				}  
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.value_tv.getLayoutParams(); 
				// The centring rule added here is not removed in the selected branch. A recycled
				// cell keeps it when it is later selected.
				params.addRule(RelativeLayout.CENTER_IN_PARENT); 
				holder.value_tv.setLayoutParams(params);
			}
		}
		// The text is set in mode 0 too, even though the text view is hidden there.
		holder.value_tv.setText(list.get(position));
		return convertView;
	}

	/**
	 * 刷新数据
	 */
	public void setDataChange(List<String> list) {  
		this.list = list;
		notifyDataSetChanged();
	}
	
	/**
	 * Switching mode restyles every cell between image and text layouts.
	 */
	public void setMode(int mode) {
		this.mode = mode;
		notifyDataSetChanged();
	}
	
	/**
	 * Moving the selection refreshes every cell, so the old one returns to the unselected style.
	 */
	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
		notifyDataSetChanged();
	}
	
	public final class Holder {
		ImageView sex_iv;
		HelBoldTextView value_tv;
		View backgroud_iv;
	}
}
