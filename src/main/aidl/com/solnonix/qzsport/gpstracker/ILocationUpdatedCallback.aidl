package com.solnonix.qzsport.gpstracker;

import com.solnonix.qzsport.gpstracker.ILocationInfo;

interface ILocationUpdatedCallback {
	void onLocationUpdated(in ILocationInfo info);
	void onSportIdUpdated(long sportId);
	void onSportTimeUpdated(long sportTime);
	void onSportTargetReached(long sportId);
}
