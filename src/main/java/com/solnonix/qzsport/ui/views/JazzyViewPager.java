/*
 * ViewPager that keeps a map from page position to the object registered for it and, in ZoomIn
 * mode, scales the two pages on either side of a scroll. Only registered objects that are Views
 * get scaled; other positions are skipped.
 */
package com.solnonix.qzsport.ui.views;

import java.util.HashMap;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/** 带切换动画的ViewPager, 记录每个位置的页面 */
public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		Standard, ZoomIn
	}

	private static final float ZOOM_MAX = 0.5f;

	private TransitionEffect mEffect = TransitionEffect.Standard;
	private HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context) {
		super(context);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect;
	}

	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(position, obj);
	}

	public View findViewFromObject(int position) {
		Object o = mObjs.get(position);
		return o instanceof View ? (View) o : null;
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		if (mEffect == TransitionEffect.ZoomIn) {
			// The left page shrinks and the right one grows as offset goes from 0 to 1; at offset
			// 0.25 the left is scaled to 0.875 and the right to 0.625, never below ZOOM_MAX.
			zoom(findViewFromObject(position), ZOOM_MAX + (1 - ZOOM_MAX) * (1 - offset));
			zoom(findViewFromObject(position + 1), ZOOM_MAX + (1 - ZOOM_MAX) * offset);
		}
		super.onPageScrolled(position, offset, offsetPixels);
	}

	private void zoom(View view, float scale) {
		if (view == null) {
			return;
		}
		view.setPivotX(view.getWidth() * 0.5f);
		view.setPivotY(view.getHeight() * 0.5f);
		view.setScaleX(scale);
		view.setScaleY(scale);
	}
}
