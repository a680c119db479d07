/*
 * Builds the home screen's day pages: one page per DailyData entry, each with a calorie arc
 * against the day's target, per-sport totals and shortcuts to start an activity. Target heat is
 * read from TargetHeatInfoDbManager for each page as it is created. When a JazzyViewPager is
 * attached, each page is registered with it, and destroyItem then removes pages through it.
 * setPrimaryItem records the page currently shown when its date is today, and getPrimaryItem
 * returns that page.
 */
package com.solnonix.qzsport.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnonix.android.sdk.db.DBManager;
import com.solnonix.android.sdk.db.TargetHeatInfoDbManager;
import com.solnonix.qzsport.R;
import com.solnonix.qzsport.entity.DailyData;
import com.solnonix.qzsport.ui.DefaultRunActivity;
import com.solnonix.qzsport.ui.HeatAnalysisActivity;
import com.solnonix.qzsport.ui.views.HelTextView;
import com.solnonix.qzsport.ui.views.HomeArc;
import com.solnonix.qzsport.ui.views.JazzyViewPager;
import com.solnonix.android.sdk.utils.LocalUtils;
import com.solnonix.android.sdk.utils.TargetUtils;
import com.solnonix.qzsport.utils.DateUtil;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

/**
 * 首页主界面适配器
 */
public class HomeAdapter extends PagerAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<DailyData> list;
	public DBManager dbManager;
	/**
	 * Optional. When it is null, pages are added and removed directly on the container.
	 */
	private JazzyViewPager jazzPager;
	/**
	 * Set only for today's page. It is never cleared, and it stays null until a today page becomes
	 * primary.
	 */
	private View mCurrentView;
	private Typeface tf;
	private TargetHeatInfoDbManager targetDbManager;

	public HomeAdapter(List<DailyData> list, Context context) {  
		this.context = context;
		this.list = list;  
		inflater = LayoutInflater.from(context);
		dbManager = DBManager.getInstance(context);
		// The typeface is loaded from assets once per adapter and shared by all pages.
		tf = Typeface.createFromAsset(context.getAssets(), "font/HelveticaNeueThin.ttf");
		targetDbManager = TargetHeatInfoDbManager.getInstance(context);
	}

	public void setJazzPager(JazzyViewPager jazzPager) {
		this.jazzPager = jazzPager;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * For a non-null page this defers to PagerAdapter, whose default reports the page as
	 * unchanged. Existing pages are therefore not rebuilt by setDataChange; only new positions are
	 * built from the new list.
	 */
	@Override
	public int getItemPosition(Object object) {
		if(null == object){
			notifyDataSetChanged(); 
		    return POSITION_NONE;
		}
		return super.getItemPosition(object);  
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View imageLayout = inflater.inflate(R.layout.adapter_home_sport_item, container, false);

		final HelTextView date_tv = (HelTextView) imageLayout.findViewById(R.id.date_tv);
		TextView sport_unit_tv = (TextView) imageLayout.findViewById(R.id.sport_unit_tv);
		TextView num_tv = (TextView) imageLayout.findViewById(R.id.sport_heat_tv);
		// Looks up the same id as num_tv, so both names refer to one view. The formatted heat set
		// below replaces the raw value, and the typeface and click listener apply to that same
		// view.
		TextView sport_heat_tv = (TextView) imageLayout.findViewById(R.id.sport_heat_tv);
		HelTextView walk_num_tv = (HelTextView) imageLayout.findViewById(R.id.walk_num_tv);
		HelTextView run_num_tv = (HelTextView) imageLayout.findViewById(R.id.run_num_tv);
		HelTextView ride_num_tv = (HelTextView) imageLayout.findViewById(R.id.ride_num_tv);

		LinearLayout ll = (LinearLayout) imageLayout.findViewById(R.id.ll);
		// A new arc is added each time a page is built, and it is drawn against the target below.
		HomeArc cal_view = new HomeArc(context);
		ll.addView(cal_view);

		DailyData dailydata = list.get(position);
		final String date = dailydata.getDate();

		num_tv.setTypeface(tf);
		num_tv.setText(dailydata.getHeat()+"");
		// Zero means no target was stored for that day. In that case 500 is used both in the label
		// and as the arc total, so a heat of 250 fills half the arc.
		double targetheat = targetDbManager.getSomeDayTargetHeat(DateUtil.endDayTime(dailydata.getDate()));
		if (targetheat == 0) {
			sport_unit_tv.setText(String.format(context.getString(R.string.home_target_heat_set), 500));
			targetheat = 500;
		} else {
			sport_unit_tv.setText(String.format(context.getString(R.string.home_target_heat_set), (int) targetheat));
		}
		cal_view.setTotalValue((float) targetheat);
		cal_view.setCurrentValue(dailydata.getHeat());

		date_tv.setText(DateUtil.formatDateTime(date));
		walk_num_tv.setText(dailydata.getStepNums()+"");
		run_num_tv.setText(TargetUtils.splitDot(LocalUtils.round(dailydata.getRunDistance()/1000f, 2)));
		ride_num_tv.setText(TargetUtils.splitDot(LocalUtils.round(dailydata.getRideDistance()/1000f, 2)));
		sport_heat_tv.setText(TargetUtils.splitDot(LocalUtils.round(dailydata.getHeat(), 1)));

		// Opens heat analysis for this page's own date string, which the listener captures.
		num_tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TCAgent.onEvent(context, "home_page", "sc_heat");
				Intent intent = new Intent(context, HeatAnalysisActivity.class);
				intent.putExtra("date", date);
				context.startActivity(intent);
			}
		});

		ImageView sport_walk_iv = (ImageView) imageLayout.findViewById(R.id.sport_walk_iv);
		ImageView sport_run_iv = (ImageView) imageLayout.findViewById(R.id.sport_run_iv);
		ImageView sport_ride_iv = (ImageView) imageLayout.findViewById(R.id.sport_ride_iv);
		// The three icons start the same activity with sportType 0, 1 or 2 for walk, run or ride.
		// Each click is logged as an event first.
		sport_walk_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TCAgent.onEvent(context, "home_page", "sc_walk");
				Intent intent = new Intent(context, DefaultRunActivity.class);
				intent.putExtra("sportType", 0);
				context.startActivity(intent);
			}
		});
		sport_run_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TCAgent.onEvent(context, "home_page", "sc_run");
				Intent intent = new Intent(context, DefaultRunActivity.class);
				intent.putExtra("sportType", 1);
				context.startActivity(intent);
			}
		});
		sport_ride_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TCAgent.onEvent(context, "home_page", "sc_ride");
				Intent intent = new Intent(context, DefaultRunActivity.class);
				intent.putExtra("sportType", 2);
				context.startActivity(intent);
			}
		});
		// Registering the page by position lets the pager find it again when the page is
		// destroyed.
		if (jazzPager != null) {
			jazzPager.setObjectForPosition(imageLayout, position);
		}
		((ViewPager) container).addView(imageLayout);
		return imageLayout;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// The list is indexed by the pager position, so the list must not have shrunk below that
		// position before this is called.
		if (object != null && DateUtil.isToday(list.get(position).getDate())) {
			mCurrentView = (View) object;
		}
	}

	public View getPrimaryItem() {
		return mCurrentView;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		// With a JazzyViewPager attached, the view registered for this position is removed instead
		// of the object passed in.
		if (jazzPager != null) {
			((ViewPager) container).removeView(jazzPager.findViewFromObject(position));
		} else {
			((ViewPager) container).removeView((View) object);
		}
	}

	/**
	 * 刷新
	 */
	public void setDataChange(List<DailyData> list) {  
		// Replaces the list reference. Per getItemPosition above, pages that already exist keep
		// their content.
		this.list = list;
		notifyDataSetChanged();
	} 
}
