/*
 * Draws one horizontally scrollable area line of daily, weekly or monthly values with the XCL
 * AreaChart and reports taps on its points. Each public update method rebuilds mLabels and
 * mDataset from its records, picking steps, run distance or ride distance by type 0, 1 or 2. It
 * also writes the axis top and step into the shared max and steps fields, which chartRender reads
 * right after, before relayout and redraw. A touch release is mapped back to a point, and that
 * point's value and index go to the OnDistanceClickListener.
 */
package com.solnonix.qzsport.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.solnonix.android.sdk.entity.DayDistanceInfo;
import com.solnonix.android.sdk.entity.MonthDistanceInfo;
import com.solnonix.android.sdk.entity.WeekDistanceInfo;
import com.solnonix.qzsport.lsn.OnDistanceClickListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.AreaChart;
import org.xclcharts.chart.AreaData;
import org.xclcharts.common.DensityUtil;
import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.event.click.PointPosition;
import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.XEnum;
import org.xclcharts.view.ChartView;

public class DistanceLineChart extends ChartView {

	private String TAG = "DistanceLineChart";

	/**
	 * A single chart object is reused; every update reconfigures it in chartRender.
	 */
	private AreaChart chart = new AreaChart();

	//标签集合
	private LinkedList<String> mLabels = new LinkedList<String>();

	//数据集合
	private LinkedList<AreaData> mDataset = new LinkedList<AreaData>();

	public DistanceLineChart(Context context) {
		super(context);
	}
	public DistanceLineChart(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public DistanceLineChart(Context context, AttributeSet attrs,int defStyle){
		super(context, attrs,defStyle);
	}

	public void updateDayChart(int type, List<DayDistanceInfo> days){
		updateDayDataSource(type,days);
		chartRender(max,steps);
		requestLayout();
		invalidate();
	}

	public void updateWeekChart(int type, List<WeekDistanceInfo> days){
		updateWeekDataSource(type,days);
		chartRender(max,steps);
		requestLayout();
		invalidate();
	}

	public void updateMonthChart(int type, List<MonthDistanceInfo> months){
		updateMonthDataSource(type,months);
		chartRender(max,steps);
		requestLayout();
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Keeps the chart's drawing range equal to the view size, so a resize rescales the plot.
		chart.setChartRange(w,h);
	}

	/**
	 * Axis top and step shared by the update methods and chartRender. They start at 100 and 10,
	 * and a null or empty list leaves the previous values in place.
	 */
	int max = 100;
	int steps = 10;
	private void chartRender( int max ,int steps)
	{
		try 
		{
			int [] ltrb = getBarLnDefaultSpadding();
			chart.setPadding(ltrb[0], ltrb[1], ltrb[2], ltrb[3]);
			
			//设置标签
			chart.setCategories(mLabels);
			
			//设置数据源
			chart.setDataSource(mDataset);

			// Zoom is off and only horizontal panning is allowed, so a long series is browsed by
			// dragging sideways.
			chart.disableScale();
			chart.setPlotPanMode(XEnum.PanMode.HORIZONTAL);
			//坐标系
			chart.getDataAxis().setAxisMax(max);
			chart.getDataAxis().setAxisSteps(steps);
			
			chart.enableGC();
			
			// Both axes are drawn without lines, labels or tick marks, so only the filled line and
			// its dots show.
			chart.getDataAxis().hideAxisLine();
			chart.getDataAxis().hideAxisLabels();
			chart.getDataAxis().hideTickMarks();
			chart.getCategoryAxis().hideAxisLine();
			chart.getCategoryAxis().hideAxisLabels();
			chart.getCategoryAxis().hideTickMarks();
			
			//曲线
			chart.setAreaAlpha(180);
			chart.setCrurveLineStyle(XEnum.CrurveLineStyle.BEELINE);
			chart.getPlotLegend().hide();
			//激活点击监听
			chart.ActiveListenItemClick();
			//为了让触发更灵敏，可以扩大级别./
			chart.extPointClickRange(50);

			// Axis labels arrive as text and are printed again with no decimals. DecimalFormat
			// rounds half to even, so "1666.7" becomes "1667" and "2.5" becomes "2".
			chart.getDataAxis().setLabelFormatter(new IFormatterTextCallBack(){

				@Override
				public String textFormatter(String value) {
					Double tmp = Double.parseDouble(value);
					DecimalFormat df = new DecimalFormat("#0");
					return df.format(tmp);
				}

			});

			// Point values get the same whole-number format, though the series built by the update
			// methods hides its point labels.
			chart.setItemLabelFormatter(new IFormatterDoubleCallBack() {
				@Override
				public String doubleFormatter(Double value) {
					DecimalFormat df = new DecimalFormat("#0");
					return df.format(value);
				}
			});

			// Extends the plot width by 50 for each label, so ten days add 500. With horizontal
			// pan set above, the extra width is reached by dragging.
			chart.getPlotArea().extWidth(mLabels.size()*50);
			
		} catch (Exception e) {
			// Any library error is logged and swallowed, leaving the chart with whatever settings
			// were applied before it.
			e.printStackTrace();
			Log.e(TAG,e.toString());
		}
		
	}

	/**
	 * Both lists are cleared first, so a null or empty input still yields one area series with no
	 * points and no labels.
	 */
	private void updateDayDataSource(int type,List<DayDistanceInfo> days) {
		mDataset.clear();
		mLabels.clear();

		List<Double> dataSeries1 = new LinkedList<Double>();
		if (days != null && days.size() > 0) {
			//取第一个的值为最大值
			if (type == 0) {
				// The first record seeds max before the loop so that no peak from the previous
				// call survives. Values are cast to int, so a first run distance of 3.7 seeds 3.
				max = (int) days.get(0).steps;
			} else if (type == 1) {
				max = (int) days.get(0).runDistance;
			} else if (type == 2) {
				max = (int) days.get(0).rideDistance;
			}
			steps = 0;
			// Each record adds one point and one label in list order, so a point's index equals
			// its record's index. Steps of 3000, 5000 and 4000 give a max of 5000, a step of 5000
			// / 3 = 1666 and an axis top of 6666. For a type outside 0 to 2, only labels are
			// added.
			for (DayDistanceInfo dayDistanceInfo:days) {
				if (type == 0) {//步数
					if (dayDistanceInfo.steps > max) {
						max = (int) dayDistanceInfo.steps;
					}
					dataSeries1.add((double) dayDistanceInfo.steps);
				} else if (type == 1) {//跑步
					if (dayDistanceInfo.runDistance > max) {
						max = (int) dayDistanceInfo.runDistance;
					}
					dataSeries1.add(dayDistanceInfo.runDistance);
				} else if (type == 2) {//骑行
					if (dayDistanceInfo.rideDistance > max) {
						max = (int) dayDistanceInfo.rideDistance;
					}
					dataSeries1.add(dayDistanceInfo.rideDistance);
				}
				mLabels.add(dayDistanceInfo.getStringDate());
			}
			// A single point uses half the peak as the step, since dividing by the count would
			// make the step equal the peak. The step is at least 1, also for all-zero data or a
			// peak below the count, since the axis divides by it.
			if (days.size() == 1) {
				steps = max / 2;
			} else {
				steps = max / days.size();
			}
			steps = Math.max(steps, 1);
			max += steps;
		}
		
		AreaData line1 = new AreaData("distance",dataSeries1, Color.parseColor("#BB00F7") ,Color.WHITE,Color.parseColor("#BB00F7"));
		line1.setDotStyle(XEnum.DotStyle.RING);
		line1.setLineStyle(XEnum.LineStyle.SOLID);
		line1.setLabelVisible(false);
		line1.setAreaBeginColor(Color.parseColor("#F4CAF6"));
		line1.setAreaEndColor(Color.parseColor("#F4CAF6"));

		mDataset.add(line1);
	}

	/**
	 * Mirrors the day version for WeekDistanceInfo records, with the same type codes, seeding and
	 * step rule.
	 */
	private void updateWeekDataSource(int type,List<WeekDistanceInfo> weeks) {
		mDataset.clear();
		mLabels.clear();

		List<Double> dataSeries1 = new LinkedList<Double>();
		if (weeks != null && weeks.size() > 0) {
			//取第一个的值为最大值
			if (type == 0) {
				max = (int) weeks.get(0).steps;
			} else if (type == 1) {
				max = (int) weeks.get(0).runDistance;
			} else if (type == 2) {
				max = (int) weeks.get(0).rideDistance;
			}
			steps = 0;
			for (WeekDistanceInfo weekDistanceInfo : weeks) {
				if (type == 0) {//步数
					if (weekDistanceInfo.steps > max) {
						max = (int) weekDistanceInfo.steps;
					}
					dataSeries1.add((double) weekDistanceInfo.steps);
				} else if (type == 1) {//跑步
					if (weekDistanceInfo.runDistance > max) {
						max = (int) weekDistanceInfo.runDistance;
					}
					dataSeries1.add(weekDistanceInfo.runDistance);
				} else if (type == 2) {//骑行
					if (weekDistanceInfo.rideDistance > max) {
						max = (int) weekDistanceInfo.rideDistance;
					}
					dataSeries1.add(weekDistanceInfo.rideDistance);
				}
				mLabels.add(weekDistanceInfo.getStringDate());
			}
			// Run distances 8.4 and 3.0 (type 1) give max 8 after the cast, a step of 8 / 2 = 4
			// because there are two weeks, and an axis top of 12.
			if (weeks.size() == 1) {
				steps = max / 2;
			} else {
				steps = max / weeks.size();
			}
			steps = Math.max(steps, 1);
			max += steps;
		}
		AreaData line1 = new AreaData("distance",dataSeries1, Color.parseColor("#BB00F7") ,Color.WHITE,Color.parseColor("#BB00F7"));
		line1.setDotStyle(XEnum.DotStyle.RING);
		line1.setLineStyle(XEnum.LineStyle.SOLID);
		line1.setLabelVisible(false);
		line1.setAreaBeginColor(Color.parseColor("#F4CAF6"));
		line1.setAreaEndColor(Color.parseColor("#F4CAF6"));
		mDataset.add(line1);
	}

	/**
	 * Mirrors the day version for MonthDistanceInfo records.
	 */
	private void updateMonthDataSource(int type,List<MonthDistanceInfo> months) {
		mDataset.clear();
		mLabels.clear();

		List<Double> dataSeries1 = new LinkedList<Double>();
		if (months != null && months.size() > 0) {
			//取第一个的值为最大值
			if (type == 0) {
				max = (int) months.get(0).steps;
			} else if (type == 1) {
				max = (int) months.get(0).runDistance;
			} else if (type == 2) {
				max = (int) months.get(0).rideDistance;
			}
			steps = 0;
			for (MonthDistanceInfo monthDistanceInfo : months) {
				if (type == 0) {//步数
					if (monthDistanceInfo.steps > max) {
						max = (int) monthDistanceInfo.steps;
					}
					dataSeries1.add((double) monthDistanceInfo.steps);
				} else if (type == 1) {//跑步
					if (monthDistanceInfo.runDistance > max) {
						max = (int) monthDistanceInfo.runDistance;
					}
					dataSeries1.add(monthDistanceInfo.runDistance);
				} else if (type == 2) {//骑行
					if (monthDistanceInfo.rideDistance > max) {
						max = (int) monthDistanceInfo.rideDistance;
					}
					dataSeries1.add(monthDistanceInfo.rideDistance);
				}

				mLabels.add(monthDistanceInfo.getStringDate());
			}
			// Three all-zero ride distances (type 2) give max 0 and a step of 0 / 3 = 0, which is
			// raised to 1, so the axis top is 1.
			if (months.size() == 1) {
				steps = max / 2;
			} else {
				steps = max / months.size();
			}
			steps = Math.max(steps, 1);
			max += steps;
		}

		AreaData line1 = new AreaData("distance",dataSeries1, Color.parseColor("#BB00F7") ,Color.WHITE,Color.parseColor("#BB00F7"));
		line1.setDotStyle(XEnum.DotStyle.RING);
		line1.setLineStyle(XEnum.LineStyle.SOLID);
		line1.setLabelVisible(false);
		line1.setAreaBeginColor(Color.parseColor("#F4CAF6"));
		line1.setAreaEndColor(Color.parseColor("#F4CAF6"));
		mDataset.add(line1);

	}

	@Override
	public void render(Canvas canvas) {
		try{
			// Nothing is drawn until an update has filled mDataset; drawing errors are logged and
			// not rethrown.
			if (mDataset != null && mDataset.size() != 0){
				chart.render(canvas);
			}
		} catch (Exception e){
			Log.e(TAG,e.toString());
		}
	}

	@Override
	public List<XChart> bindChart() {
		List<XChart> lst = new ArrayList<XChart>();
        lst.add(chart);
        return lst;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The base class sees every event first; returning true claims the whole gesture, so the
		// ACTION_UP reaches this view.
		super.onTouchEvent(event);

		if(event.getAction() == MotionEvent.ACTION_UP)
		{
			// Any release, including the end of a drag, is checked against the points.
			triggerClick(event.getX(),event.getY());
		}
		return true;
	}

	private void triggerClick(float x,float y)
	{
		// A null record means the release was outside every point's hit area, widened by
		// extPointClickRange(50) in chartRender, and the tap is ignored.
		PointPosition record = chart.getPositionRecord(x,y);
		if (null == record) return ;

		Log.e(TAG, "x = "+x + ",y = "+y);
		chart.focus(record);

		// mDataset holds one series, so the data ID refers to it. The child ID picks the point,
		// which is also the index of the source record in the last update's list.
		AreaData lData = mDataset.get(record.getDataID());
		Double lValue = lData.getLinePoint().get(record.getDataChildID());
		if (mOnDistanceClickListener != null){
			mOnDistanceClickListener.OnClick(lValue,record.getDataChildID());
		}
	}

	OnDistanceClickListener mOnDistanceClickListener;
	public void setOnDistanceClickListener(OnDistanceClickListener lsn){
		mOnDistanceClickListener = lsn;
	}

	
	/**
	 * Bar and line padding of 40, 60, 20 and 40 dp for left, top, right and bottom, converted to
	 * pixels for the screen density.
	 */
	protected int [] getBarLnDefaultSpadding()
	{
		int [] ltrb = new int[4];
		ltrb[0] = DensityUtil.dip2px(getContext(), 40); //left
		ltrb[1] = DensityUtil.dip2px(getContext(), 60);
		ltrb[2] = DensityUtil.dip2px(getContext(), 20); //right
		ltrb[3] = DensityUtil.dip2px(getContext(), 40);
		
		return ltrb;
	}
	
	
	protected int [] getPieDefaultSpadding()
	{
		int [] ltrb = new int[4];
		ltrb[0] = DensityUtil.dip2px(getContext(), 20); //left
		ltrb[1] = DensityUtil.dip2px(getContext(), 65);
		ltrb[2] = DensityUtil.dip2px(getContext(), 20); //right
		ltrb[3] = DensityUtil.dip2px(getContext(), 20);
		
		return ltrb;
	}
}
