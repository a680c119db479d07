/*
 * Lets the user pick a sport (walk, run or ride) and a target kind (distance, time or heat),
 * choose a value from a Gallery, and then passes all three to RunActivity. onCreate must call
 * initRes, initData and initSelectValue in that order. initRes finds the views and loads the
 * drawables, initData fills the three value lists and binds the adapter to the gallery, and
 * initSelectValue restores the last saved choice from shared preferences. The fields sportType,
 * targetType and value hold the shared state: clicks, the gallery listener and the setXxxSelect
 * methods update them, and invalidateUI redraws the tabs from them.
 */
package com.solnonix.qzsport.ui;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnonix.android.sdk.utils.LogUtil;
import com.solnonix.android.sdk.utils.SharedPreferenceUtil;
import com.solnonix.qzsport.R;
import com.solnonix.qzsport.adapter.TargetSetAdapter;
import com.solnonix.qzsport.ui.views.HelTextView;
import com.solnonix.qzsport.ui.views.SlideView;
import com.solnonix.qzsport.ui.views.SlideView.SlideListener;
import com.solnonix.android.sdk.utils.TargetUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 目标设置
 * 
 */
public class TargetSportActivity extends BaseActivity implements OnClickListener {

    private ImageView run_iv, walk_iv, ride_iv,cursor_iv;
    private TextView time_tv, distance_tv, calc_tv,unit_tv;
    private HelTextView num_tv,num_unit_tv;
    private Gallery gallery;
    /**
     * These are display strings for each target kind. The gallery position indexes whichever list
     * matches targetType, so the adapter must be showing that same list.
     */
    private List<String> distanceList, timeList, calcList;
    private TargetSetAdapter adapter;
    private SlideView slideView;
    private Bitmap runBitmap, walkBitmap, rideBitmap;
    private String selectUnitValue;
    private Drawable selectDistanceDrawable, selectTimeDrawable,selectHeatDrawable;
    private Drawable walkDistanceDrawable, walkHeatDrawable, walkTimeDrawable;
    private Drawable rideDistanceDrawable, rideHeatDrawable, rideTimeDrawable;
    private Drawable runDistanceDrawable, runHeatDrawable, runTimeDrawable;
    private ColorStateList selectColor;
    /**
     * cursorWidth is the width of the underline bitmap. offset is the left margin that centres the
     * underline within one third of the screen width.
     */
    private int cursorWidth,offset;
    /**
     * sportType is 0 for walk, 1 for run and 2 for ride. targetType is 1 for distance, 2 for time
     * and 3 for heat. value is the target in the unit sent to RunActivity: metres for distance,
     * seconds for time, and the heat number as listed.
     */
    private int sportType = 0, targetType = 1, value = 0;
    /**
     * The tab index (0 distance, 1 time, 2 heat) the cursor was last animated to. cursorAnim uses
     * it to pick where the slide starts.
     */
    private int currIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_target_sport);
		// This must run first, because it finds gallery, num_tv and the other views that initData
		// and initSelectValue use; otherwise they would hit null fields.
		initRes();
		initData();
		// This needs the lists built by initData to map the saved value back to a gallery row.
		initSelectValue();
		getTitleBar().setLeftIcon(R.drawable.blue_arrow_left, new OnClickListener() {
			@Override
			public void onClick(View v) {finish();
			}
		});
		getTitleBar().setBackColor(Color.TRANSPARENT);
		getTitleBar().setTitle(getResources().getString(R.string.title_target));
		getTitleBar().setTitleColor(getResources().getColor(R.color.setting_color));
	}

    /**
     * <p>
     * 初始化数据
     * </p>
     * 
     */
    private void initData() {
        distanceList = new ArrayList<String>();
        timeList = new ArrayList<String>();
        calcList = new ArrayList<String>();
        // Builds 197 rows from 1 to 50 in quarter steps: i = 1 gives 1, i = 5 gives 2, and i = 197
        // gives 1 + 0.25 * 196 = 50.
        for (int i = 1; i < 198; i++) {
            distanceList.add(TargetUtils.splitDot(1+0.25*(i-1)) + "");
        }
        // Builds 72 rows of minutes, from 5 to 360 in steps of 5.
        for (int i = 1; i <= 72; i++) {
            timeList.add(i * 5 + "");
        }
        // Builds 19 rows, from 100 to 1900 in steps of 100.
        for (int i = 1; i < 20; i++) {
            calcList.add(i * 100 + "");
        }
        adapter = new TargetSetAdapter(this, distanceList);
        gallery.setAdapter(adapter);
        gallery.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Turns the selected row into value in the unit for the current target kind. For
                // example, distance row "2.5" gives 2500 and time row "30" gives 30 * 60 = 1800.
                switch (targetType) {
                case 1:
                    value = (int) (Double.parseDouble(distanceList.get(position)) * 1000);
                    num_tv.setText(distanceList.get(position));
                    break;
                case 2:
                    value = Integer.parseInt(timeList.get(position)) * 60;
                    num_tv.setText(timeList.get(position));
                    break;
                case 3:
                    value = Integer.parseInt(calcList.get(position));
                    num_tv.setText(value + "");
                    break;
                default:
                    break;
                }
                LogUtil.d("TargetDebug","value=" + value);
                adapter.setSelectPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * <p>
     * 初始化目标值的选择
     * </p>
     * 
     */
    private void initSelectValue() {
        // These keys must match the ones written in onDone, which stores all three as decimal
        // integers. A non-numeric stored string would make Integer.parseInt below throw
        // NumberFormatException.
        String sportType_Str = SharedPreferenceUtil.getString(this, "save_sport_type");
        String targetType_Str = SharedPreferenceUtil.getString(this, "save_target_type");
        String value_Str = SharedPreferenceUtil.getString(this, "save_tagert_value");
        int valueSelectPosition = 0;
        // With nothing saved, the defaults are walk and distance.
        sportType_Str = sportType_Str == null ? "0" : sportType_Str;
        targetType_Str = targetType_Str == null ? "1" : targetType_Str;
        // With nothing saved, the distance branch reads "5" as 0.005 km. That matches no row, so
        // the gallery stays at position 0.
        value_Str = value_Str == null ? "5" : value_Str;
        sportType = Integer.parseInt(sportType_Str);
        targetType = Integer.parseInt(targetType_Str);
        value = Integer.parseInt(value_Str);

        // Sets the sport's icons, colours and drawables. An unknown number leaves the walk look
        // that initRes set up.
        switch (sportType) {
        case 0:
            setWalkSelect();
            break;
        case 1:
            setRunSelect();
            break;
        case 2:
            setRideSelect();
            break;
        default:
            break;
        }
        int totalMinute = 0;
        switch (targetType) {
        case 1:
            // Metres back to kilometres, written as distanceList writes its rows: 2500 gives "2.5".
            value_Str = TargetUtils.splitDot(Integer.parseInt(value_Str) / 1000.0);
            for (int i = 0; i < distanceList.size(); i++) {
                if (value_Str.equals(distanceList.get(i))) {
                    valueSelectPosition = i;
                    break;
                }
            }
            // Value is rebuilt from the kilometres, not copied from the stored number.
            value = (int) (Double.parseDouble(value_Str) * 1000);
            setDistanceSelect();
            // currIndex is still 0 at startup, so this builds no animation and the cursor stays on
            // the distance tab.
            cursorAnim(0);
            break;
        case 2:
            // Converts seconds to whole minutes with integer division. 1800 gives 30, which
            // matches row 5. 90 gives 1, which matches no row, so the position stays 0 and value
            // becomes 60.
            totalMinute = (Integer.parseInt(value_Str) / 60);
            value_Str = totalMinute + "";
            for (int i = 0; i < timeList.size(); i++) {
                if (value_Str.equals(timeList.get(i))) {
                    valueSelectPosition = i;
                    break;
                }
            }
            value = Integer.parseInt(value_Str) * 60;
            setTimeSelect();
            cursorAnim(1);
            break;
        case 3:
            // Heat values are matched as stored; for example, "300" is row 2.
            for (int i = 0; i < calcList.size(); i++) {
                if (value_Str.equals(calcList.get(i))) {
                    valueSelectPosition = i;
                    break;
                }
            }
            value = Integer.parseInt(value_Str);
            setHeatSelect();
            cursorAnim(2);
            break;
        default:
            break;
        }
        invalidateUI();
        // The gallery is moved last, after the target setter has swapped in the matching list, so
        // the position refers to the right rows.
        gallery.setSelection(valueSelectPosition);
    }

    @Override
    protected void onResume() {
        super.onResume();
        slideView.reset();
    }

    /**
     * <p>
     * 初始化资源
     * </p>
     * 
     */
    private void initRes() {
        num_unit_tv = (HelTextView) findViewById(R.id.num_unit_tv);
        selectUnitValue = getResources().getString(R.string.analysis_walk_distance);
        runBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.slide_run_icon);
        rideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.slide_ride_icon);
        walkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.slide_walk_icon);
        cursor_iv = (ImageView) findViewById(R.id.cursor_iv);
        // The bitmap is decoded only to read the underline's width.
        cursorWidth = BitmapFactory.decodeResource(getResources(), R.drawable.target_line_bg).getWidth();
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        // Centres the cursor in the first third of the screen: a 1080 px screen and a 200 px
        // cursor give (360 - 200) / 2 = 80. A cursor wider than a third makes offset negative.
        offset = (screenW / 3 - cursorWidth) / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        cursor_iv.setImageMatrix(matrix);
        walk_iv = (ImageView) findViewById(R.id.walk_iv);
        walk_iv.setSelected(true);
        walk_iv.setOnClickListener(this);
        run_iv = (ImageView) findViewById(R.id.run_iv);
        run_iv.setOnClickListener(this);
        ride_iv = (ImageView) findViewById(R.id.ride_iv);
        ride_iv.setOnClickListener(this);
        time_tv = (TextView) findViewById(R.id.time_tv);
        time_tv.setOnClickListener(this);
        distance_tv = (TextView) findViewById(R.id.distance_tv);
        distance_tv.setOnClickListener(this);
        calc_tv = (TextView) findViewById(R.id.calc_tv);
        calc_tv.setOnClickListener(this);
        gallery = (Gallery) findViewById(R.id.gallery);
        unit_tv = (TextView) findViewById(R.id.unit_tv);
        num_tv = (HelTextView) findViewById(R.id.num_tv);
        slideView = (SlideView) findViewById(R.id.sliderView);
        slideView.setSlideListener(new SlideListener() {
            @Override
            public void onDone() {
                // Saves the choice in the string form that initSelectValue parses next time. It
                // then opens RunActivity with the same three numbers and finishes this screen.
                SharedPreferenceUtil.save(TargetSportActivity.this, "save_sport_type", sportType + "");
                SharedPreferenceUtil.save(TargetSportActivity.this, "save_target_type", targetType + "");
                SharedPreferenceUtil.save(TargetSportActivity.this, "save_tagert_value", value + "");
                Intent intent = new Intent(TargetSportActivity.this, RunActivity.class);
                intent.putExtra("sportType", sportType);
                intent.putExtra("targetType", targetType);
                intent.putExtra("value", value);
                startActivity(intent);
                finish();
            }
        });
        // Each drawable gets bounds equal to its minimum size, because setCompoundDrawables in
        // invalidateUI draws only drawables that have bounds set.
        walkDistanceDrawable = getResources().getDrawable(R.drawable.walk_distance_bg);
        walkDistanceDrawable.setBounds(0, 0, walkDistanceDrawable.getMinimumWidth(), walkDistanceDrawable.getMinimumHeight());
        walkHeatDrawable = getResources().getDrawable(R.drawable.walk_heat_bg);
        walkHeatDrawable.setBounds(0, 0, walkHeatDrawable.getMinimumWidth(), walkHeatDrawable.getMinimumHeight());
        walkTimeDrawable = getResources().getDrawable(R.drawable.walk_time_bg);
        walkTimeDrawable.setBounds(0, 0, walkTimeDrawable.getMinimumWidth(), walkTimeDrawable.getMinimumHeight());
        runTimeDrawable = getResources().getDrawable(R.drawable.run_time_bg);
        runTimeDrawable.setBounds(0, 0, runTimeDrawable.getMinimumWidth(), runTimeDrawable.getMinimumHeight());
        runHeatDrawable = getResources().getDrawable(R.drawable.run_heat_bg);
        runHeatDrawable.setBounds(0, 0, runHeatDrawable.getMinimumWidth(), runHeatDrawable.getMinimumHeight());
        runDistanceDrawable = getResources().getDrawable(R.drawable.run_distance_bg);
        runDistanceDrawable.setBounds(0, 0, runDistanceDrawable.getMinimumWidth(), runDistanceDrawable.getMinimumHeight());
        rideTimeDrawable = getResources().getDrawable(R.drawable.ride_time_bg);
        rideTimeDrawable.setBounds(0, 0, rideTimeDrawable.getMinimumWidth(), rideTimeDrawable.getMinimumHeight());
        rideHeatDrawable = getResources().getDrawable(R.drawable.ride_heat_bg);
        rideHeatDrawable.setBounds(0, 0, rideHeatDrawable.getMinimumWidth(), rideHeatDrawable.getMinimumHeight());
        rideDistanceDrawable = getResources().getDrawable(R.drawable.ride_distance_bg);
        rideDistanceDrawable.setBounds(0, 0, rideDistanceDrawable.getMinimumWidth(), rideDistanceDrawable.getMinimumHeight());
        // Walk is the starting sport, matching walk_iv being marked selected above.
        selectDistanceDrawable = walkDistanceDrawable;
        selectTimeDrawable = walkTimeDrawable;
        selectHeatDrawable = walkHeatDrawable;
        selectColor = getResources().getColorStateList(R.color.color_target_walk);
        invalidateUI();
    }

    private void cursorAnim(int index) {
        // Computes the tab spacing in pixels. With offset 80 and cursorWidth 200, one = (int)
        // 184.0 + 200 = 384 and two = 768. Translations are relative to where the image matrix
        // placed the cursor.
        int one = (int) (offset * 2.3) + cursorWidth;
        int two = one * 2;
        TranslateAnimation animation = null;
        switch (index) {
        case 0:
            if (currIndex == 1) {
                animation = new TranslateAnimation(one, 0, 0, 0);
            } else if (currIndex == 2) {
                animation = new TranslateAnimation(two, 0, 0, 0);
            }
            break;
        case 1:
            if (currIndex == 0) {
                animation = new TranslateAnimation(0, one, 0, 0);
            } else if (currIndex == 2) {
                animation = new TranslateAnimation(two, one, 0, 0);
            }
            break;
        case 2:
            if (currIndex == 0) {
                animation = new TranslateAnimation(0, two, 0, 0);
            } else if (currIndex == 1) {
                animation = new TranslateAnimation(one, two, 0, 0);
            }
            break;
        default:
            break;
        }
        // When index equals currIndex or lies outside 0 to 2, no animation is built and currIndex
        // is left unchanged.
        if (animation != null) {
            currIndex = index;
            // Keeps the cursor at its end position after the 100 ms slide.
            animation.setFillAfter(true);
            animation.setDuration(100);
            animation.setInterpolator(new LinearInterpolator());
            cursor_iv.startAnimation(animation);
        }
    }

    @Override
    protected void onDestroy() {
        // Checking isRecycled first avoids recycling a bitmap twice.
        if (rideBitmap.isRecycled() == false) {
            rideBitmap.recycle();
        }
        if (runBitmap.isRecycled() == false) {
            runBitmap.recycle();
        }
        if (walkBitmap.isRecycled() == false) {
            walkBitmap.recycle();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Choosing a target kind resets the gallery to row 0 and value to that row: time gives 5 *
        // 60 = 300, distance gives 1 * 1000 = 1000, and heat gives 100.
        case R.id.time_tv:
            setTimeSelect();
            gallery.setSelection(0);
            value = Integer.parseInt(timeList.get(0)) * 60;
            num_tv.setText(timeList.get(0) + "");
            cursorAnim(1);
            invalidateUI();
            break;

        case R.id.distance_tv:
            setDistanceSelect();
            gallery.setSelection(0);
            value = (int)(Double.parseDouble(distanceList.get(0)) * 1000);
            num_tv.setText(distanceList.get(0) + "");
            cursorAnim(0);
            break;

        case R.id.calc_tv:
            setHeatSelect();
            gallery.setSelection(0);
            value = Integer.parseInt(calcList.get(0));
            num_tv.setText(value + "");
            cursorAnim(2);
            break;

        // Changing the sport keeps the target kind and value; only icons, colours and drawables
        // change.
        case R.id.run_iv:
            setRunSelect();
            break;

        case R.id.walk_iv:
            setWalkSelect();
            break;

        case R.id.ride_iv:
            setRideSelect();
            break;

        default:
            break;
        }
        // Reapplies tab selection, drawables and colour after any of the cases above.
        invalidateUI();
    }

    /**
     * <p>
     * 切换为时间的选择
     * </p>
     * 
     */
    private void setTimeSelect() {
        selectUnitValue = getResources().getString(R.string.analysis_walk_time);
        time_tv.setSelected(true);
        distance_tv.setSelected(false);
        calc_tv.setSelected(false);
        unit_tv.setText(getResources().getString(R.string.target_unit_time));
        // Swaps the adapter to the matching list and sets targetType, which the gallery listener
        // and invalidateUI read. setDistanceSelect and setHeatSelect do the same for their kinds.
        adapter.setDataChange(timeList);
        adapter.setType(2);
        targetType = 2;
        num_unit_tv.setText(selectUnitValue);
    }

    /**
     * <p>
     * 切换为距离的选择
     * </p>
     * 
     */
    private void setDistanceSelect() {
        selectUnitValue = getResources().getString(R.string.analysis_walk_distance);
        time_tv.setSelected(false);
        distance_tv.setSelected(true);
        calc_tv.setSelected(false);
        unit_tv.setText(getResources().getString(R.string.target_unit_distance));
        adapter.setDataChange(distanceList);
        adapter.setType(1);
        targetType = 1;
        num_unit_tv.setText(selectUnitValue);
    }

    /**
     * <p>
     * 切换为热量的选择
     * </p>
     * 
     */
    private void setHeatSelect() {
        selectUnitValue = getResources().getString(R.string.analysis_walk_heat);
        time_tv.setSelected(false);
        distance_tv.setSelected(false);
        calc_tv.setSelected(true);
        unit_tv.setText(getResources().getString(R.string.target_unit_calc));
        adapter.setDataChange(calcList);
        adapter.setType(3);
        targetType = 3;
        num_unit_tv.setText(selectUnitValue);
    }

    /**
     * <p>
     * 设置自行车的选择
     * </p>
     * 
     */
    private void setRideSelect() {
        ride_iv.setSelected(true);
        walk_iv.setSelected(false);
        run_iv.setSelected(false);
        slideView.setSlideIcon(rideBitmap);
        sportType = 2;
        num_tv.setTextColor(getResources().getColor(R.color.ride_color));
        cursor_iv.setImageResource(R.drawable.target_ride_line_bg);
        selectColor = getResources().getColorStateList(R.color.color_target_ride);
        num_unit_tv.setTextColor(getResources().getColor(R.color.ride_color));
        // These are only stored here. invalidateUI applies them, so the tabs do not change until
        // it runs.
        selectHeatDrawable = rideHeatDrawable;
        selectTimeDrawable = rideTimeDrawable;
        selectDistanceDrawable = rideDistanceDrawable;
    }

    /**
     * <p>
     * 设置走路的选择
     * </p>
     * 
     */
    private void setWalkSelect() {
        ride_iv.setSelected(false);
        walk_iv.setSelected(true);
        run_iv.setSelected(false);
        sportType = 0;
        slideView.setSlideIcon(walkBitmap);
        num_tv.setTextColor(getResources().getColor(R.color.walk_color));
        num_unit_tv.setTextColor(getResources().getColor(R.color.walk_color));
        cursor_iv.setImageResource(R.drawable.target_walk_line_bg);
        selectColor = getResources().getColorStateList(R.color.color_target_walk);
        selectHeatDrawable = walkHeatDrawable;
        selectTimeDrawable = walkTimeDrawable;
        selectDistanceDrawable = walkDistanceDrawable;
    }

    /**
     * <p>
     * 设置跑步的选择
     * </p>
     * 
     */
    private void setRunSelect() {
        sportType = 1;
        ride_iv.setSelected(false);
        walk_iv.setSelected(false);
        run_iv.setSelected(true);
        sportType = 1;
        slideView.setSlideIcon(runBitmap);
        num_tv.setTextColor(getResources().getColor(R.color.run_color));
        cursor_iv.setImageResource(R.drawable.target_run_line_bg);
        num_unit_tv.setTextColor(getResources().getColor(R.color.run_color));
        selectColor = getResources().getColorStateList(R.color.color_target_run);
        selectHeatDrawable = runHeatDrawable;
        selectTimeDrawable = runTimeDrawable;
        selectDistanceDrawable = runDistanceDrawable;
    }

    /**
     * <p>
     * 根据targetType选择状态设置图片
     * </p>
     * 
     */
    private void invalidateUI() {
        // Selected state follows targetType; an unknown value leaves the tabs as they were.
        switch (targetType) {
        case 1:
            time_tv.setSelected(false);
            distance_tv.setSelected(true);
            calc_tv.setSelected(false);
            break;
        case 2:
            time_tv.setSelected(true);
            distance_tv.setSelected(false);
            calc_tv.setSelected(false);
            break;
        case 3:
            time_tv.setSelected(false);
            distance_tv.setSelected(false);
            calc_tv.setSelected(true);
            break;
        default:
            break;
        }
        distance_tv.setCompoundDrawables(selectDistanceDrawable, null, null, null);
        time_tv.setCompoundDrawables(selectTimeDrawable, null, null, null);
        calc_tv.setCompoundDrawables(selectHeatDrawable, null, null, null);
        if (selectColor != null) {
            distance_tv.setTextColor(selectColor);
            time_tv.setTextColor(selectColor);
            calc_tv.setTextColor(selectColor);
        }
    }
}
