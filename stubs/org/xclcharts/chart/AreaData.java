// Stand-in for XCL-Charts (org.xclcharts.chart.AreaData): one series of an AreaChart with its
// line, dot and area colours. Line style and value labels are kept but not drawn differently.
package org.xclcharts.chart;

import org.xclcharts.renderer.XEnum;

import java.util.List;

public class AreaData {

	final String key;
	final List<Double> values;
	final int lineColor;
	final int dotColor;
	int areaBeginColor;
	int areaEndColor;
	XEnum.DotStyle dotStyle;
	XEnum.LineStyle lineStyle;
	boolean labelVisible;

	public AreaData(String key, List<Double> values, int lineColor, int dotColor, int areaColor) {
		this.key = key;
		this.values = values;
		this.lineColor = lineColor;
		this.dotColor = dotColor;
		areaBeginColor = areaColor;
		areaEndColor = areaColor;
	}

	public void setDotStyle(XEnum.DotStyle style) {
		dotStyle = style;
	}

	public void setLineStyle(XEnum.LineStyle style) {
		lineStyle = style;
	}

	public void setLabelVisible(boolean visible) {
		labelVisible = visible;
	}

	public void setAreaBeginColor(int color) {
		areaBeginColor = color;
	}

	public void setAreaEndColor(int color) {
		areaEndColor = color;
	}

	public List<Double> getLinePoint() {
		return values;
	}
}
