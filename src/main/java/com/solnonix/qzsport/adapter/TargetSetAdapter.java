/*
 * A Gallery adapter that shows target values as centered text cells 70dp wide; the selected
 * position is drawn 6sp larger and in a darker gray. Changing the selection, the list or the type
 * each triggers a redraw. The type changes only the base text size: 18sp for type 1 and 20sp for
 * any other type.
 */
package com.solnonix.qzsport.adapter;

import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

/** 目标值选择(Gallery): 选中的值放大高亮 */
public class TargetSetAdapter extends BaseAdapter {

	private Context context;
	private List<String> list;
	private int selectPosition = 0;
	/** 1距离 2时间 3热量 */
	private int type = 1;

	public TargetSetAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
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
		// Reuses a recycled TextView when one is given; layout params are set only on a newly
		// created one.
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(context);
			tv.setGravity(Gravity.CENTER);
			// 70dp converted to pixels, e.g. 140 px at density 2.0.
			int w = (int) (70 * context.getResources().getDisplayMetrics().density);
			tv.setLayoutParams(new Gallery.LayoutParams(w, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		tv.setText(list.get(position));
		boolean selected = position == selectPosition;
		// 距离值较长, 字号小一些
		float size = type == 1 ? 18 : 20;
		// E.g. the selected cell of type 1 is 24sp, and an unselected cell of type 3 is 20sp.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? size + 6 : size);
		tv.setTextColor(selected ? Color.DKGRAY : Color.GRAY);
		return tv;
	}

	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
		notifyDataSetChanged();
	}

	public void setDataChange(List<String> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void setType(int type) {
		this.type = type;
		notifyDataSetChanged();
	}
}
