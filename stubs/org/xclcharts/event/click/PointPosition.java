// Stand-in for XCL-Charts (org.xclcharts.event.click.PointPosition): the data point a touch hit,
// as series index and point index.
package org.xclcharts.event.click;

public class PointPosition {

	private final int dataID;
	private final int dataChildID;

	public PointPosition(int dataID, int dataChildID) {
		this.dataID = dataID;
		this.dataChildID = dataChildID;
	}

	public int getDataID() {
		return dataID;
	}

	public int getDataChildID() {
		return dataChildID;
	}
}
