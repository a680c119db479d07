/*
 * A pager adapter that shows one full-page image for each drawable resource id in the list,
 * stretched to fill the page. Each page's ImageView is created when the pager asks for it, added
 * to the container, and removed again in destroyItem.
 */
package com.solnonix.qzsport.adapter;

import java.util.List;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/** 引导页: 每页一张整页图片 */
public class GuidePagerAdapter extends PagerAdapter {

	private List<Integer> resList;
	private Context context;

	public GuidePagerAdapter(List<Integer> resList, Context context) {
		this.resList = resList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return resList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page object, so comparing identity is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageResource(resList.get(position));
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
