/*
 * Returns the first non-null last-known location among the enabled providers, in the manager's
 * order, or null when none has one. It does not compare age or accuracy.
 */
package com.solnonix.qzsport.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

public class LocationUtils {
	
	public static Location getLastKnownLocation(Context context){
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = locationManager.getProviders(true);
		Location bestLocation = null;
		for (int i = 0, l = providers.size(); i < l && bestLocation == null; i++) {
			String provider = providers.get(i);
		    bestLocation = locationManager.getLastKnownLocation(provider);
		}
		return bestLocation;
	}

}
