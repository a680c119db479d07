/*
 * Two full-size containers stacked in a FrameLayout, the menu below and the content above. Opening
 * slides the content right to 80% of the view width, and the menu container is visible only while
 * the content is shifted. Touches are claimed in onInterceptTouchEvent, then onTouchEvent moves
 * the content with the finger and on release animates it open or closed. showMenu and showContent
 * set menuShowing at once, before the slide ends.
 */
package com.solnonix.qzsport.ui.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 侧滑菜单: 菜单(behind)在下, 内容(above)在上; 内容右移露出菜单。
 * setTouchModeAbove: 1 在内容任意处横滑可打开菜单, 0 只能从左边缘滑出。
 */
public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private FrameLayout behind;
	private FrameLayout above;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private boolean menuShowing;
	private float downX, downY, downTranslation;
	private boolean canDrag, dragging;
	private int touchSlop;
	private int edge;
	private ValueAnimator animator;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		behind.setVisibility(INVISIBLE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		above = new FrameLayout(context);
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		edge = (int) (24 * context.getResources().getDisplayMetrics().density);
	}

	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showMenu() {
		menuShowing = true;
		slideTo(menuWidth());
	}

	public void showContent() {
		menuShowing = false;
		slideTo(0);
	}

	private float menuWidth() {
		return getWidth() * 0.8f;
	}

	private void setOffset(float x) {
		above.setTranslationX(x);
		behind.setVisibility(x > 0 ? VISIBLE : INVISIBLE);
	}

	private void slideTo(float x) {
		if (animator != null) {
			animator.cancel();
		}
		// Starting from the current translation lets a slide begin mid-drag or mid-animation; the
		// earlier animator is cancelled so two never move the content at once.
		animator = ValueAnimator.ofFloat(above.getTranslationX(), x);
		animator.setDuration(250);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Float) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downTranslation = above.getTranslationX();
			dragging = false;
			if (menuShowing) {
				// 菜单打开时, 内容区域的触摸只用来关闭菜单
				canDrag = downX >= downTranslation;
				// With the menu open, returning true keeps every touch on the shifted content away
				// from its children; a touch on the visible menu strip is left to the menu.
				return canDrag;
			}
			// When closed, children still get the down event; the gesture is taken later on a
			// move, from anywhere or only within 24dp of the left edge.
			canDrag = touchModeAbove == TOUCHMODE_FULLSCREEN || downX <= edge;
			return false;
		case MotionEvent.ACTION_MOVE:
			if (canDrag && isHorizontalDrag(ev)) {
				dragging = true;
				return true;
			}
			return false;
		}
		return false;
	}

	private boolean isHorizontalDrag(MotionEvent ev) {
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		// Horizontal beyond the touch slop and in the direction that changes state: rightward when
		// closed, leftward when open.
		return Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && (menuShowing ? dx < 0 : dx > 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!canDrag) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (!dragging && isHorizontalDrag(ev)) {
				dragging = true;
			}
			if (dragging) {
				// Follows the finger from where the content was at the down event, clamped between
				// 0 and menuWidth.
				setOffset(Math.max(0, Math.min(menuWidth(), downTranslation + ev.getX() - downX)));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				// Settles on the nearer side: in a 1000 px view menuWidth is 800, so a release at
				// 450 opens and one at 350 closes.
				if (above.getTranslationX() > menuWidth() / 2) {
					showMenu();
				} else {
					showContent();
				}
			} else if (menuShowing) {
				// A tap on the content while the menu is open closes it.
				showContent();
			}
			dragging = false;
			return true;
		}
		return true;
	}
}
