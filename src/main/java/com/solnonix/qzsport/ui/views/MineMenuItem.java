/*
 * Horizontal row built in code: an icon, a title that takes the remaining width through weight 1,
 * and a right icon that starts hidden. initItem fills the three parts after construction.
 */
package com.solnonix.qzsport.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** 侧边菜单项: 图标 + 标题 (+ 右侧图标, -1为无) */
public class MineMenuItem extends LinearLayout {

	private ImageView iconIv;
	private TextView titleTv;
	private ImageView rightIv;

	public MineMenuItem(Context context) {
		super(context);
		init(context);
	}

	public MineMenuItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setClickable(true);
		// 12dp of padding around the row; the same amount pads the title's left side to separate
		// it from the icon.
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		iconIv = new ImageView(context);
		addView(iconIv);
		titleTv = new TextView(context);
		titleTv.setTextColor(Color.DKGRAY);
		titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		titleTv.setPadding(pad, 0, 0, 0);
		addView(titleTv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		rightIv = new ImageView(context);
		rightIv.setVisibility(GONE);
		addView(rightIv);
	}

	public void initItem(int iconRes, int titleRes, int rightRes) {
		iconIv.setImageResource(iconRes);
		titleTv.setText(titleRes);
		// -1 means no right icon and hides it, so a reused item also drops an earlier one; any
		// other value is used as a drawable resource.
		if (rightRes != -1) {
			rightIv.setImageResource(rightRes);
			rightIv.setVisibility(VISIBLE);
		} else {
			rightIv.setVisibility(GONE);
		}
	}
}
