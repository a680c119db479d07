/*
 * An activity base whose root view is a SlidingMenu: both setContentView overloads place the view
 * as the menu's content, and setBehindContentView inflates the menu panel. Like BaseActivity, it
 * registers itself with the application in onCreate and unregisters in onDestroy.
 */
package com.solnonix.qzsport.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.solnonix.qzsport.QzSportApplication;
import com.solnonix.qzsport.ui.views.SlidingMenu;

/** 带侧滑菜单的FragmentActivity: setContentView 为内容, setBehindContentView 为菜单 */
public class BaseSlidingFragmentActivity extends FragmentActivity {

	private int mTitleRes;
	private SlidingMenu mSlidingMenu;

	/** titleRes: 标题, -1为无 */
	public BaseSlidingFragmentActivity(int titleRes) {
		mTitleRes = titleRes;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mTitleRes != -1) {
			setTitle(mTitleRes);
		}
		mSlidingMenu = new SlidingMenu(this);
		// Must call super, because this class's own setContentView would put the menu inside
		// itself.
		super.setContentView(mSlidingMenu);
		((QzSportApplication) getApplication()).addActivity(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflating with mSlidingMenu as the parent but attachToRoot false applies its layout
		// params without attaching the view, which setContent then places.
		setContentView(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
	}

	@Override
	public void setContentView(View view) {
		mSlidingMenu.setContent(view);
	}

	public void setBehindContentView(int layoutResID) {
		mSlidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	@Override
	protected void onDestroy() {
		((QzSportApplication) getApplication()).removeActivity(this);
		super.onDestroy();
	}
}
