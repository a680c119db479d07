// Stand-in for the location SDK's CoordinateConvert (com.amap.api.location.core, served by no
// registry): converts a raw GPS fix into map coordinates through map2d's CoordinateConverter.
package com.amap.api.location.core;

import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.model.LatLng;

public class CoordinateConvert {

	public static GeoPoint fromGpsToAMap(double latitude, double longitude) {
		LatLng converted = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS)
				.coord(new LatLng(latitude, longitude)).convert();
		return new GeoPoint((int) Math.round(converted.latitude * 1e6), (int) Math.round(converted.longitude * 1e6));
	}
}
