// Stand-in for XCL-Charts (org.xclcharts.renderer.XEnum): the chart options the app chooses.
package org.xclcharts.renderer;

public class XEnum {

	public enum PanMode { HORIZONTAL }

	public enum CrurveLineStyle { BEELINE }

	public enum DotStyle { RING }

	public enum LineStyle { SOLID }
}
