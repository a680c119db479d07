// Stand-in for XCL-Charts (org.xclcharts.chart.AreaChart), a small working replacement: each
// AreaData series is drawn as a filled area (begin to end colour, top to bottom, at the area
// alpha), a straight line and ring dots, the values scaled from 0 to the data axis' maximum, the
// points spread across the plot area widened by extWidth and moved by the pan offset.
// getPositionRecord finds the point under a touch (within the dot radius plus the click range)
// and focus rings it. Axes, their labels and value labels are not drawn (the app hides them).
package org.xclcharts.chart;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.event.click.PointPosition;
import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.XEnum;

import java.util.ArrayList;
import java.util.List;

public class AreaChart extends XChart {

	private List<String> categories = new ArrayList<String>();
	private List<AreaData> dataSet = new ArrayList<AreaData>();
	private final Axis dataAxis = new Axis();
	private final Axis categoryAxis = new Axis();
	private int areaAlpha = 100;
	private boolean listenClick;
	private float clickRange;
	private PointPosition focused;
	private final float density = Resources.getSystem().getDisplayMetrics().density;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/** A chart axis; only the data axis' maximum is used, the rest tunes looks not drawn here. */
	public static class Axis {
		private double max;

		public void setAxisMax(double max) {
			this.max = max;
		}

		public void setAxisSteps(double steps) {
		}

		public void hideAxisLine() {
		}

		public void hideAxisLabels() {
		}

		public void hideTickMarks() {
		}

		public void setLabelFormatter(IFormatterTextCallBack formatter) {
		}
	}

	public void setCategories(List<String> categories) {
		this.categories = categories;
	}

	public void setDataSource(List<AreaData> dataSet) {
		this.dataSet = dataSet;
		focused = null;
	}

	public Axis getDataAxis() {
		return dataAxis;
	}

	public Axis getCategoryAxis() {
		return categoryAxis;
	}

	public void setAreaAlpha(int alpha) {
		areaAlpha = alpha;
	}

	public void setCrurveLineStyle(XEnum.CrurveLineStyle style) {
	}

	public void setItemLabelFormatter(IFormatterDoubleCallBack formatter) {
	}

	public void ActiveListenItemClick() {
		listenClick = true;
	}

	public void extPointClickRange(int range) {
		clickRange = range;
	}

	public void focus(PointPosition position) {
		focused = position;
	}

	private float dotRadius() {
		return 4 * density;
	}

	private float pointX(int index, int count) {
		float left = paddingLeft + getTranslateX();
		if (count <= 1) {
			return left + getPlotWidth() / 2;
		}
		return left + index * getPlotWidth() / (count - 1);
	}

	private float pointY(double value) {
		float bottom = height - paddingBottom;
		if (dataAxis.max <= 0) {
			return bottom;
		}
		return (float) (bottom - value / dataAxis.max * (bottom - paddingTop));
	}

	private int pointCount(AreaData data) {
		return Math.max(categories.size(), data.values.size());
	}

	public PointPosition getPositionRecord(float x, float y) {
		if (!listenClick) {
			return null;
		}
		PointPosition found = null;
		double best = dotRadius() + clickRange;
		for (int i = 0; i < dataSet.size(); i++) {
			AreaData data = dataSet.get(i);
			for (int j = 0; j < data.values.size(); j++) {
				double distance = Math.hypot(pointX(j, pointCount(data)) - x, pointY(data.values.get(j)) - y);
				if (distance <= best) {
					best = distance;
					found = new PointPosition(i, j);
				}
			}
		}
		return found;
	}

	@Override
	public void render(Canvas canvas) {
		if (width <= 0 || height <= 0) {
			return;
		}
		float r = dotRadius();
		float bottom = height - paddingBottom;
		canvas.save();
		canvas.clipRect(paddingLeft - 2 * r, 0, width - paddingRight + 2 * r, height);
		for (int i = 0; i < dataSet.size(); i++) {
			AreaData data = dataSet.get(i);
			int count = pointCount(data);
			if (data.values.isEmpty()) {
				continue;
			}
			Path line = new Path();
			Path area = new Path();
			area.moveTo(pointX(0, count), bottom);
			for (int j = 0; j < data.values.size(); j++) {
				float px = pointX(j, count);
				float py = pointY(data.values.get(j));
				if (j == 0) {
					line.moveTo(px, py);
				} else {
					line.lineTo(px, py);
				}
				area.lineTo(px, py);
			}
			area.lineTo(pointX(data.values.size() - 1, count), bottom);
			area.close();

			paint.reset();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);
			paint.setShader(new LinearGradient(0, paddingTop, 0, bottom, data.areaBeginColor, data.areaEndColor, Shader.TileMode.CLAMP));
			paint.setAlpha(areaAlpha);
			canvas.drawPath(area, paint);

			paint.setShader(null);
			paint.setAlpha(255);
			paint.setColor(data.lineColor);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2 * density);
			canvas.drawPath(line, paint);

			paint.setStyle(Paint.Style.FILL);
			for (int j = 0; j < data.values.size() && data.dotStyle == XEnum.DotStyle.RING; j++) {
				float px = pointX(j, count);
				float py = pointY(data.values.get(j));
				paint.setColor(data.lineColor);
				canvas.drawCircle(px, py, r, paint);
				paint.setColor(data.dotColor);
				canvas.drawCircle(px, py, r / 2, paint);
			}
			if (focused != null && focused.getDataID() == i && focused.getDataChildID() < data.values.size()) {
				paint.setColor(data.lineColor);
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawCircle(pointX(focused.getDataChildID(), count), pointY(data.values.get(focused.getDataChildID())), 2 * r, paint);
			}
		}
		canvas.restore();
	}
}
