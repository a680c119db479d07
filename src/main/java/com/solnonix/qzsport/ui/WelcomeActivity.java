/*
 * Entry screen that either shows a splash for one second and then forwards to GuideActivity or
 * MainActivity, or shows a three-page image pager with indicator dots. Which view appears depends
 * on the isSign intent extra and a stored install flag, both read in initData. The pager is left
 * by the skip label or by dragging again past the last page. Either way the install flag is
 * cleared and GuideActivity opens, except that a sign-up entry just finishes. The splash reaches
 * the handler only through the delayed ENTER_HOME message, which onDestroy removes.
 */
package com.solnonix.qzsport.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnonix.android.sdk.utils.LogUtil;
import com.solnonix.android.sdk.utils.SharedPreferenceUtil;
import com.solnonix.qzsport.QzSportApplication;
import com.solnonix.qzsport.R;
import com.solnonix.qzsport.adapter.GuidePagerAdapter;
import com.solnonix.qzsport.checkfunc.CheckActivity;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends BaseActivity {
	private TextView skip_tv;
	private RelativeLayout splash_rl;
	private ImageView splash_iv;
	private RelativeLayout scroll_rl;
	private GuidePagerAdapter adapter;
	private ImageView imageView;
	private ImageView[] imageViews;
	private LinearLayout viewGroup;
	private ViewPager viewPager;
	private Intent intent;
	private boolean isWaitingInTwo = false;//判断 是否在第三页 左滑
	private boolean isScrolling = false;// 判断 页面是否正在滚动

	private List<Integer> resList;

	private boolean isSign = false;//是否注册新账号操作进入的引导页，如果是，不显示跳过按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		QzSportApplication.latLng = null;//清楚地图中的当前定位数据
		initRes();
		initData();

		// A stored "check" flag opens CheckActivity on top of this screen, while the splash or
		// pager set up by initData keeps its own flow.
		boolean isCheck = SharedPreferenceUtil.getBoolean("others", this,"check");
		if(isCheck){
			Intent i = new Intent(WelcomeActivity.this,CheckActivity.class);
			startActivity(i);
		}

	}

	private void initRes() {
		skip_tv = (TextView) findViewById(R.id.skip_tv);
		splash_rl = (RelativeLayout) findViewById(R.id.splash_rl);
		splash_iv = (ImageView) findViewById(R.id.splash_iv);
		scroll_rl = (RelativeLayout) findViewById(R.id.scroll_rl);
		viewGroup = (LinearLayout)findViewById(R.id.viewGroup);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageSelected(int arg0) {
				setImageBackground(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				LogUtil.d("wxf", "arg0="+arg0+"arg1="+arg1+"arg2="+arg2);
				// Fires only when settled on the last page (index 2, zero offset) while a drag is
				// in progress; the first such callback arms isWaitingInTwo and a second one
				// leaves, once per drag, so one stray callback does not leave the guide.
				if (arg0 == 2 && arg1 == 0 && arg2 == 0 && isScrolling) {
					// 在第三页的时候还在向左滑动, 跳转
					if (!isWaitingInTwo) {
						isWaitingInTwo = true;
					} else {
						isScrolling = false;
						if(isSign){
							WelcomeActivity.this.finish();
						}else{
							// Same exit as the skip label: the install flag is set false before
							// GuideActivity opens and this activity finishes.
							SharedPreferenceUtil.setIsHaveInstall(WelcomeActivity.this,false);
							Intent intent = new Intent(WelcomeActivity.this,GuideActivity.class);
							startActivity(intent);
							finish();
						}
					}
					LogUtil.e("wxf", "============最后一页==============");
				} else {
					isWaitingInTwo = false;
				}

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

				// Only an active finger drag counts; settling and idle clear the flag, so a fling
				// that comes to rest on the last page cannot leave the guide by itself.
				if (arg0 == ViewPager.SCROLL_STATE_DRAGGING) { // viewPager正在滚动
					isScrolling = true;
				} else {
					isScrolling = false;
				}

			}
		});

		skip_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//点击跳转标志置为false
				SharedPreferenceUtil.setIsHaveInstall(WelcomeActivity.this,false);
				Intent intent = new Intent(WelcomeActivity.this,GuideActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * The dot at the selected index gets w_unfocus and every other dot gets w_focus, the same
	 * scheme initData uses with dot 0 for the first page. The index comes straight from ViewPager,
	 * so the page count must not exceed imageViews.length.
	 */
	private void setImageBackground(int selectItems) {
		for(int i=0; i<imageViews.length; i++) {
			if(i == selectItems) {
				imageViews[i].setBackgroundResource(R.drawable.w_unfocus);
			}
			else {
				imageViews[i].setBackgroundResource(R.drawable.w_focus);
			}
		}
	}

	/**
	 * Handles the delayed ENTER_HOME from the splash. A stored guide flag picks GuideActivity,
	 * otherwise MainActivity is chosen, and this activity finishes in both cases so Back does not
	 * return to the splash.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case ENTER_HOME:
					boolean isGuide = SharedPreferenceUtil.getGuide(WelcomeActivity.this);
					if(isGuide){
						intent = new Intent(WelcomeActivity.this, GuideActivity.class);
						startActivity(intent);
						finish();
					}else{
						intent = new Intent(WelcomeActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					}
					break;

			}
		}
	};

	private void initData() {
		isSign = getIntent().getBooleanExtra("isSign", false);
		// Three dots of 12 by 12 pixels with 8 pixel side margins, one for each image in resList;
		// setImageBackground indexes this array by page position.
		imageViews = new ImageView[3];
		for(int i=0; i<3; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(12,12);
			params.leftMargin = 8;
			params.rightMargin = 8;
			imageView = new ImageView(this);
			imageView.setLayoutParams(params);
			imageViews[i] = imageView;
			if(i == 0) {
				imageView.setBackgroundResource(R.drawable.w_unfocus);
			}
			else {
				imageView.setBackgroundResource(R.drawable.w_focus);
			}
			viewGroup.addView(imageView);
		}
		//获取引导页的三张图片
		resList = new ArrayList<>();
		resList.add(R.drawable.welcome_1);
		resList.add(R.drawable.welcome_2);
		resList.add(R.drawable.welcome_3);

		adapter = new GuidePagerAdapter(resList, this);
		viewPager.setAdapter(adapter);
		//判断是否注册操作进入的当前页面，如果是，不显示跳过按钮
		if(isSign){
			skip_tv.setVisibility(View.GONE);
		}

		//判断是否是第一次安装
		boolean isHaveInstall = SharedPreferenceUtil.getInstall(this);
		// A sign-up entry always shows the pager. Otherwise the install flag decides: true shows
		// the pager, false shows the splash and queues ENTER_HOME.
		if(!isSign){
			if (isHaveInstall){
				scroll_rl.setVisibility(View.VISIBLE);
				splash_rl.setVisibility(View.GONE);
			}else {
				scroll_rl.setVisibility(View.GONE);
				splash_rl.setVisibility(View.VISIBLE);
				// The splash stays 1000 ms before the handler forwards; onDestroy drops the message
				// if the activity closes first.
				handler.sendEmptyMessageDelayed(ENTER_HOME, 1000);

			}
		}else {
			scroll_rl.setVisibility(View.VISIBLE);
			splash_rl.setVisibility(View.GONE);
		}


	}

	@Override
	protected void onDestroy() {
		handler.removeMessages(ENTER_HOME);
		super.onDestroy();
	}

	/**
	 * Message code for the splash delay. Because it is final with a constant initializer it is a
	 * constant expression, which the switch case in handler requires even though it is declared
	 * below.
	 */
	public final int ENTER_HOME = 8720;

}
