package com.solnonix.qzsport.gpstracker;

import android.location.Location;
import com.solnonix.qzsport.gpstracker.ILocationInfo;
import com.solnonix.qzsport.gpstracker.ILocationUpdatedCallback;

interface IGPSLoggerServiceRemote {
	int getGpsLoggingState();
	long startLogging(int sportType, int targetType, String targetValue);
	void pauseLogging();
	long resumeLogging();
	void stopLogging();
	Location getLastWaypoint();
	float getTrackedDistance();
	void registerLocationUpdatedCallback(ILocationUpdatedCallback cb);
	void unregisterLocationUpdatedCallback();
	long getSportId();
	long getCurrentTime();
	ILocationInfo getCurrentLocation();
	int getSportType();
}
