// Stand-in for XCL-Charts (org.xclcharts.renderer.XChart), part of a small working replacement of
// the chart library: a chart's size, padding, plot area (widened by extWidth) and horizontal pan.
// Zoom, legend and memory tuning are not kept.
package org.xclcharts.renderer;

import android.graphics.Canvas;

public abstract class XChart {

	protected float width;
	protected float height;
	protected float paddingLeft;
	protected float paddingTop;
	protected float paddingRight;
	protected float paddingBottom;
	private XEnum.PanMode panMode;
	private float translateX;
	private final PlotArea plotArea = new PlotArea();
	private final PlotLegend plotLegend = new PlotLegend();

	public static class PlotArea {
		private float extWidth;

		public void extWidth(float width) {
			extWidth = Math.max(0, width);
		}
	}

	public static class PlotLegend {
		public void hide() {
		}
	}

	public void setChartRange(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public void setPadding(float left, float top, float right, float bottom) {
		paddingLeft = left;
		paddingTop = top;
		paddingRight = right;
		paddingBottom = bottom;
	}

	public void disableScale() {
	}

	public void enableGC() {
	}

	public void setPlotPanMode(XEnum.PanMode mode) {
		panMode = mode;
	}

	public PlotArea getPlotArea() {
		return plotArea;
	}

	public PlotLegend getPlotLegend() {
		return plotLegend;
	}

	/** Moves the plot by dx pixels when the pan mode allows it (ChartView calls it on a drag). */
	public void pan(float dx) {
		if (panMode == XEnum.PanMode.HORIZONTAL) {
			translateX = getTranslateX() + dx;
		}
	}

	/** The pan offset, kept between -extWidth (right end shown) and 0 (left end shown). */
	protected float getTranslateX() {
		return Math.max(-plotArea.extWidth, Math.min(0, translateX));
	}

	/** Width of the whole plot: the visible plot area plus extWidth. */
	protected float getPlotWidth() {
		return width - paddingLeft - paddingRight + plotArea.extWidth;
	}

	public abstract void render(Canvas canvas);
}
