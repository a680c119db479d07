/*
 * Row with a hint icon followed by a hidden row of items. Tapping the hint toggles the items with
 * a fade; tapping an item collapses the row, runs the item's listener and, when the item's tag is
 * an Integer, shows that drawable in the hint. setList sets those tags and only reaches items
 * already added.
 */
package com.solnonix.qzsport.ui.views;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 可展开的运动类型菜单: 点提示图标展开/收起各项; 点某一项后收起, 提示图标换成该项。
 */
public class RayMenu extends LinearLayout {

	private ImageView hintView;
	private LinearLayout itemLayout;
	private List<View> items = new ArrayList<View>();
	private boolean expanded;

	public RayMenu(Context context) {
		super(context);
		init(context);
	}

	public RayMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		hintView = new ImageView(context);
		hintView.setImageResource(android.R.drawable.ic_menu_more);
		hintView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setExpanded(!expanded);
			}
		});
		addView(hintView);
		itemLayout = new LinearLayout(context);
		itemLayout.setOrientation(HORIZONTAL);
		itemLayout.setVisibility(GONE);
		addView(itemLayout);
	}

	/** 当前选中项的图标 */
	public void setHintView(int drawableId) {
		hintView.setImageResource(drawableId);
	}

	public void addItem(View item, final OnClickListener listener) {
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		item.setPadding(pad, 0, pad, 0);
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is read before the listener runs, so the hint shows the clicked item's
				// drawable as it was at the tap even if the listener calls setList.
				Object tag = v.getTag();
				setExpanded(false);
				if (listener != null) {
					listener.onClick(v);
				}
				if (tag instanceof Integer) {
					hintView.setImageResource((Integer) tag);
				}
			}
		});
		items.add(item);
		itemLayout.addView(item);
	}

	/** 依次给各项换上新的图标和tag */
	public void setList(List<Integer> drawableIds) {
		// Stops at the shorter list; items that are not ImageViews only get the tag.
		for (int i = 0; i < items.size() && i < drawableIds.size(); i++) {
			View item = items.get(i);
			if (item instanceof ImageView) {
				((ImageView) item).setImageResource(drawableIds.get(i));
			}
			item.setTag(drawableIds.get(i));
		}
	}

	private void setExpanded(boolean expand) {
		expanded = expand;
		itemLayout.setVisibility(expand ? VISIBLE : GONE);
		// Visibility changes first, then a 200 ms alpha fade runs from 0 to 1 on expand or from 1
		// to 0 on collapse.
		Animation anim = new AlphaAnimation(expand ? 0 : 1, expand ? 1 : 0);
		anim.setDuration(200);
		itemLayout.startAnimation(anim);
	}
}
