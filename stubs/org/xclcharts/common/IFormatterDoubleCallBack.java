// Stand-in for XCL-Charts (org.xclcharts.common.IFormatterDoubleCallBack): formats a point's
// value label.
package org.xclcharts.common;

public interface IFormatterDoubleCallBack {

	String doubleFormatter(Double value);
}
