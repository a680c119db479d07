// Stand-in for XCL-Charts (org.xclcharts.common.IFormatterTextCallBack): formats an axis label.
package org.xclcharts.common;

public interface IFormatterTextCallBack {

	String textFormatter(String value);
}
