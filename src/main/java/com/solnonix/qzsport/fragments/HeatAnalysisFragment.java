/*
 * Shows one day's calorie breakdown across riding, running and walking as a pie chart plus a
 * detail panel. When the view is ready, initViews binds the widgets and initDatas reads the day
 * held in HeatAnalysisActivity.date, queries DBManager for the total and for each sport's
 * calories, rounds them and fills the text views. loadData then adds one slice per sport and a
 * focus listener. Focusing a slice, or a zero walking value at load, calls handleCalDisplay to
 * restyle the shared panel for that sport. onResume posts a delayed message whose handler runs the
 * chart's animation.
 */
package com.solnonix.qzsport.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnonix.android.sdk.db.DBManager;
import com.solnonix.android.sdk.db.StepsInfo;
import com.solnonix.android.sdk.type.StepType;
import com.solnonix.android.sdk.utils.LocalUtils;
import com.solnonix.qzsport.R;
import com.solnonix.qzsport.ui.HeatAnalysisActivity;
import com.solnonix.qzsport.ui.views.HelTextView;
import com.solnonix.android.sdk.utils.TargetUtils;
import com.solnonix.qzsport.utils.DateUtil;

import org.eazegraph.lib.charts.PieChart;
import org.eazegraph.lib.communication.IOnItemFocusChangedListener;
import org.eazegraph.lib.models.PieModel;

public class HeatAnalysisFragment extends MineBaseFragment {
    private long startDate, endDate;

    /**
     * Day total from its own query; it is not computed from the three sport values below, so it
     * need not equal their sum.
     */
    private float mTotalCal;
    /**
     * The sport values are rounded to one decimal in initDatas and read by both the slice focus
     * listener and handleCalDisplay, so they are only meaningful after initDatas has run.
     */
    private float rideCal;
    private float runCal;
    private float walkCal;
    private HelTextView total_tv;
    private HelTextView walk_value;
    private PieChart mPieChart;
    private HelTextView unit_tv;
    private ImageView iv_walk_type;
    private TextView tv_walk_type, tv_line;
    private TextView unit_value_tv;

    public static HeatAnalysisFragment newInstance() {
        return new HeatAnalysisFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_heat_analysis, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume posts the animation message with a 500 ms delay, so the chart animates again
        // whenever the fragment returns to the front; if initDatas returned early, the chart has
        // no slices to animate.
        handler.sendEmptyMessageDelayed(START_ANIM, 500);
    }

    /**
     * Message id; any int works as long as handleMessage switches on this same constant.
     */
    public final int START_ANIM = 8720;
    /**
     * A Handler built with no Looper argument uses the Looper of the thread that creates it, so
     * the chart calls below run on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_ANIM:
                    mPieChart.setAnimationCacheEnabled(true);
                    // The animation plays over 800 ms.
                    mPieChart.setAnimationTime(800);
                    mPieChart.startAnimation();
                    break;

                default:
                    break;
            }
        };
    };

    @Override
    public void onTitleBarCreated() {
        getTitleBar().setLeftIcon(R.drawable.blue_arrow_left, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        getTitleBar().setTitle(getResources().getString(R.string.title_analysis_heat));
        getTitleBar().setTitleColor(getResources().getColor(R.color.setting_color));
        getTitleBar().setBackColor(Color.TRANSPARENT);
    }

    @Override
    public void onViewCreated() {
        // initViews must come first, because initDatas and loadData write to the widgets it looks
        // up.
        initViews();
        initDatas();
    }

    private void initViews() {
        mPieChart = (PieChart) findViewById(R.id.piechart);
        tv_line = (TextView) findViewById(R.id.tv_line);
        iv_walk_type = (ImageView) findViewById(R.id.iv_walk_type);
        tv_walk_type = (TextView) findViewById(R.id.tv_walk_type);
        walk_value = (HelTextView) findViewById(R.id.walk_value);
        total_tv = (HelTextView) findViewById(R.id.total_tv);
        unit_tv = (HelTextView) findViewById(R.id.unit_tv);
        unit_value_tv = (TextView) findViewById(R.id.unit_value_tv);
    }

    private void loadData() {
        // Slices are added ride, run, walk, giving positions 0, 1 and 2. The focus listener's
        // switch depends on that order, so reordering these lines mislabels the panel. Labels are
        // empty, so the panel names the sport rather than the chart.
        mPieChart.addPieSlice(new PieModel("", rideCal, getResources().getColor(R.color.ride_color)));
        mPieChart.addPieSlice(new PieModel("", runCal, getResources().getColor(R.color.run_color)));
        mPieChart.addPieSlice(new PieModel("", walkCal, getResources().getColor(R.color.walk_color)));
        mPieChart.setOnItemFocusChangedListener(new IOnItemFocusChangedListener() {

            @Override
            public void onItemFocusChanged(int _Position) {
                // Positions outside 0 to 2 fall through without changing the panel.
                switch (_Position) {
                    case 0:
                        handleCalDisplay(rideCal, "ride");
                        break;
                    case 1:
                        handleCalDisplay(runCal, "run");
                        break;
                    case 2:
                        handleCalDisplay(walkCal, "walk");
                        break;
                }
                Log.d("wxf", "_Position=" + _Position);
            }
        });
    }

    private void initDatas() {
        // Without a context nothing is queried, the widgets keep their layout defaults and no
        // slices are added.
        if (mContext == null) {
            return;
        }
        // Both bounds come from the static date on HeatAnalysisActivity and are passed to the four
        // range queries; the step lookups below use only the start value.
        startDate = DateUtil.startDayTime(HeatAnalysisActivity.date);
        endDate = DateUtil.endDayTime(HeatAnalysisActivity.date);
        DBManager dbManager = DBManager.getInstance(mContext);

        mTotalCal = dbManager.queryOneDayAllHeat(mContext, startDate, endDate);
        rideCal = dbManager.queryRideHeat(mContext, startDate, endDate);
        // step type 0 is walking, 1 is running
        StepsInfo walkInfo = dbManager.getSomeDayStepInfo(startDate, StepType.WALK);
        StepsInfo runInfo = dbManager.getSomeDayStepInfo(startDate, StepType.RUN);
        double commWalkHeat = 0;
        double commRunHeat = 0;
        // A missing StepsInfo row contributes 0, so a day with no step record still shows its
        // session calories.
        if (walkInfo != null) {
            commWalkHeat = walkInfo.getStepHeat();
        }

        if (runInfo != null) {
            commRunHeat = runInfo.getStepHeat();
        }
        // Walking and running combine session calories from the range query with step-derived
        // calories. For example, 12.34 from sessions plus 45.67 from steps gives 58.01, which is
        // rounded below to 58.0.
        walkCal = (float) (dbManager.queryWalkHeat(mContext, startDate, endDate) + commWalkHeat);
        runCal = (float) (dbManager.queryRunHeat(mContext, startDate, endDate) + commRunHeat);
        walkCal = (float) LocalUtils.round(walkCal, 1);
        runCal = (float) LocalUtils.round(runCal, 1);
        rideCal = (float) LocalUtils.round(rideCal, 1);
        // The panel starts on walking; its colours and label come from the layout until
        // handleCalDisplay restyles it.
        walk_value.setText(TargetUtils.splitDot(LocalUtils.round(walkCal, 1)));
        total_tv.setText(TargetUtils.splitDot(LocalUtils.round(mTotalCal, 1)));
        // A zero total hides the equivalence line instead of showing an equivalent of nothing.
        if (mTotalCal == 0) {
            unit_tv.setVisibility(View.GONE);
        } else {
            unit_tv.setVisibility(View.VISIBLE);
            unit_tv.setText("≈" + LocalUtils.calEqualValue(mContext, mTotalCal));
        }
        loadData();

        // 数据显示控制
        if (walkCal == 0) {
            // When walking is zero, the panel switches to running if that is nonzero, else to
            // riding; if all three are zero it keeps showing walking's 0.
            if (runCal != 0) {
                handleCalDisplay(runCal, "run");
            } else if (rideCal != 0) {
                handleCalDisplay(rideCal, "ride");
            }
        }
    }

    /**
     * Restyles the shared panel for one sport type using colours, label and icon. The value shown
     * is read from the matching field, not from the calories argument. Any key other than walk, run
     * or ride changes nothing.
     */
    private void handleCalDisplay(double calories, String key) {
        if ("walk".equals(key)) {
            tv_walk_type.setText(getResources().getString(R.string.heat_analysis_walk));
            walk_value.setTextColor(getResources().getColor(R.color.walk_color));
            tv_walk_type.setTextColor(getResources().getColor(R.color.walk_color));
            tv_line.setTextColor(getResources().getColor(R.color.walk_color));
            iv_walk_type.setImageResource(R.drawable.ic_type_walk);
            // walkCal was already rounded to one decimal in initDatas, so this second rounding
            // leaves it unchanged.
            walk_value.setText(TargetUtils.splitDot(LocalUtils.round(walkCal, 1)));
            unit_value_tv.setTextColor(getResources().getColor(R.color.walk_color));
        } else if ("run".equals(key)) {
            tv_walk_type.setTextColor(getResources().getColor(R.color.run_color));
            walk_value.setTextColor(getResources().getColor(R.color.run_color));
            tv_walk_type.setText(getResources().getString(R.string.heat_analysis_run));
            tv_line.setTextColor(getResources().getColor(R.color.run_color));
            iv_walk_type.setImageResource(R.drawable.icon_type_run);
            walk_value.setText("" + TargetUtils.splitDot(LocalUtils.round(runCal, 1)));
            unit_value_tv.setTextColor(getResources().getColor(R.color.run_color));
        } else if ("ride".equals(key)) {
            tv_walk_type.setTextColor(getResources().getColor(R.color.ride_color));
            walk_value.setTextColor(getResources().getColor(R.color.ride_color));
            tv_walk_type.setText(getResources().getString(R.string.heat_analysis_ride));
            tv_line.setTextColor(getResources().getColor(R.color.ride_color));
            iv_walk_type.setImageResource(R.drawable.icon_type_ride);
            walk_value.setText(TargetUtils.splitDot(LocalUtils.round(rideCal, 1)) + "");
            unit_value_tv.setTextColor(getResources().getColor(R.color.ride_color));
        } else if ("other".equals(key)) {
        }
    }
}
