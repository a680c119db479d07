// Stand-in for the location SDK's GeoPoint (com.amap.api.location.core, served by no registry):
// a point in integer micro-degrees, as CoordinateConvert.fromGpsToAMap hands it back.
package com.amap.api.location.core;

public class GeoPoint {

	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
