/*
 * Runs a tracked sport session as an Android service. Commands arrive as intent extras or through
 * the bound remote interface, and the service asks LocationManager for updates through mHandler,
 * which lives on a private looper thread. Each fix passes through locationFilter. While logging,
 * each accepted fix adds distance and calories, is stored with the sport id, and is pushed to the
 * one registered callback. The logging state is 1 for logging, 2 for paused and 3 for stopped.
 * Each transition saves a snapshot to default SharedPreferences, so onCreate can resume or pause
 * the same session after the process is restarted.
 */
package com.solnonix.qzsport.gpstracker;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.amap.api.location.core.CoordinateConvert;
import com.amap.api.location.core.GeoPoint;
import com.amap.api.maps2d.model.LatLng;
import com.lidroid.xutils.exception.DbException;
import com.solnonix.android.sdk.db.DBManager;
import com.solnonix.android.sdk.db.LocationInfo;
import com.solnonix.android.sdk.db.SportInfo;
import com.solnonix.android.sdk.step.Pedometer;
import com.solnonix.android.sdk.type.SportVoiceType;
import com.solnonix.android.sdk.utils.HarwkinLogUtils;
import com.solnonix.android.sdk.utils.SharedPreferenceUtil;
import com.solnonix.android.sdk.utils.TargetUtils;
import com.solnonix.qzsport.R;
import com.solnonix.qzsport.constant.Prefs;
import com.solnonix.qzsport.streaming.StreamUtils;
import com.solnonix.qzsport.ui.GpsAnalysisMapActivity;
import com.solnonix.qzsport.utils.LogUtils;
import com.solnonix.qzsport.utils.NotifyManager;
import com.solnonix.qzsport.utils.TTSHelper;

import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.Semaphore;

/**
 * Registers itself as the LocationListener, so each removeUpdates(this) call drops every request
 * this service holds.
 */
public class GPSLoggerService extends Service implements LocationListener {
	public static final String GPS_TAG = "gpsInfo";
	/**
	 * A string resource id that also serves as the notification id cancelled in
	 * notifyOnEnabledProviderNotification.
	 */
	public static final int LOGGING_UNAVAILABLE = R.string.service_connectiondisabled;
	
	private static final String TAG = "OGT.GPSLoggerService";
	/**
	 * Intent extra key that handleCommand reads; its int value is one of the EXTRA_COMMAND_*
	 * constants.
	 */
	public static final String COMMAND = "nl.sogeti.android.gpstracker.extra.COMMAND";
	
	private static final Boolean DEBUG = false;
	static final boolean GPS_DEBUG = false;

	/**
	 * _handleMessage starts the Intent carried in msg.obj for this code.
	 */
	private static final int MSG_GOTO_SHARE_ACTIVITY = 8;
	/**
	 * The COMMAND values map in handleCommand to startLogging, pauseLogging, resumeLogging and
	 * stopLogging.
	 */
	public static final int EXTRA_COMMAND_START = 0;
	public static final int EXTRA_COMMAND_PAUSE = 1;
	public static final int EXTRA_COMMAND_RESUME = 2;
	public static final int EXTRA_COMMAND_STOP = 3;
	
	/**
	 * _handleMessage turns each of these codes into a provider, an interval, a minimum distance
	 * and an accuracy limit. sendRequestLocationUpdatesMessage picks one code from mPrecision.
	 */
	private static final int REQUEST_FINEGPS_LOCATIONUPDATES = 1;
	private static final int REQUEST_NORMALGPS_LOCATIONUPDATES = 2;
	private static final int REQUEST_COARSEGPS_LOCATIONUPDATES = 3;
	private static final int REQUEST_GLOBALNETWORK_LOCATIONUPDATES = 4;
	private static final int REQUEST_CUSTOMGPS_LOCATIONUPDATES = 5;
	
	private static final int ADDGPSSTATUSLISTENER = 0;
	/**
	 * _handleMessage stops listening for this code and quits the looper of the handler thread.
	 */
	private static final int STOPLOOPER = 6;
	private static final int GPSPROBLEM = 7;
	
	/**
	 * locationFilter compares this to a speed computed as meters over seconds. Above twice the
	 * value, 180, the listeners are reset unless mPrecision is 4. addSaneAltitude rejects an
	 * altitude 200 or more away from the recent mean.
	 */
	private static final int MAX_REASONABLE_SPEED = 90; 
	private static final int MAX_REASONABLE_ALTITUDECHANGE = 200;
	// The different distances (in meters) for each of the logging precisions
	private static final float FINE_DISTANCE = 1F;
	/**
	 * Each distance below becomes the minimum distance argument to requestLocationUpdates.
	 * GLOBAL_DISTANCE is used with the network provider.
	 */
	private static final float NORMAL_DISTANCE = 10F;
	private static final float COARSE_DISTANCE = 25F;
	private static final float GLOBAL_DISTANCE = 5F;
	// The different intervals (in milliseconds) for each of the logging precisions
	private static final long FINE_INTERVAL = 1000L;
	private static final long NORMAL_INTERVAL = 15000L;
	private static final long COARSE_INTERVAL = 30000L;
	private static final long GLOBAL_INTERVAL = 5000L;
	static final long DISTANCE_INTERVAL = 1000L;
	//Time to read current time
	private static final long READ_CURRENT_TIME_INTEVAL = 1000L;
	  
	// Only accept latitude and longitudes of a somewhat reasonable accuracy
	private static final float FINE_ACCURACY = 20F;
	/**
	 * _handleMessage copies one of these into mMaxAcceptableAccuracy. For example, under fine
	 * precision a fix with a 25 m accuracy radius exceeds 20 and goes to addBadLocation.
	 */
	private static final float NORMAL_ACCURACY = 30F;
	private static final float COARSE_ACCURACY = 75F;
	private static final float GLOBAL_ACCURACY = 50F;

	private static final boolean VERBOSE = true;

	//GPS点，弱定位集合
	private Vector<Location> mWeakLocations;
	/**
	 * Holds a sliding window of at most three recent altitudes, which addSaneAltitude uses to
	 * judge each new one.
	 */
	private Queue<Double> mAltitudes;

	/**
	 * Timer for the heartbeat checks.
	 */
	private Timer mHeartbeatTimer;
	/**
	 * Period after which a missing location fix counts as a GPS failure
	 */
	private long mCheckPeriod;
	private long mLastTimeBroadcast;
	/**
	 * The previous valid location according to the GPS
	 */
	private Location mPreviousLocation;
	private float mBroadcastDistance;

	/**
	 * Created on GPSLoggerServiceThread. Messages run _handleMessage on that thread, and
	 * requestLocationUpdates called there delivers listener callbacks on that thread's looper.
	 */
	private Handler mHandler;
	private boolean mSpeedSanityCheck = true;
	/**
	 * The values are 1 fine, 2 normal, 3 coarse, 4 network and 0 custom. It is saved and restored
	 * under the "precision" key.
	 */
	private int mPrecision = 1;
	private NotifyManager mNotifyManager;
	/**
	 * Whether the notification about a disabled provider is showing
	 */
	private boolean mShowingGpsDisabled;
	/**
	 * Row id of the current SportInfo. resetAllValues sets it to -1 when no session exists.
	 */
	private long mSportId;
	/**
	 * 1 is logging, 2 is paused and 3 is stopped. crashProtectState saves it and crashRestoreState
	 * reads it back.
	 */
	private int mLoggingState = 3;
	/**
	 * The best possible accuracy a location fix must have, the lower the better the location
	 */
	private float mMaxAcceptableAccuracy = FINE_ACCURACY;
	private LocationManager mLocationManager;
	/**
	 * A wakelock held while logging is occuring
	 */
	private PowerManager.WakeLock mWakeLock;

	/**
	 * Meters added up from the distances between consecutive accepted fixes.
	 */
	private float mDistance = 0;
	/**
	 * Read from the "gpsstatusmonitor" preference. When true, Heartbeat sounds an alarm after a
	 * fix timeout.
	 */
	private boolean mStatusMonitor;
	
	private int mSportType = -1;
	/**
	 * handlerReachTargetValue reads 1 as a distance target in meters, 2 as a time target in
	 * seconds and 3 as a calorie target. mTargetValue holds the number as a string.
	 */
	private int mTargetType = -1;
	private String mTargetValue;
	/**
	 * Milliseconds from finished running segments. getCurrentTime adds the segment in progress.
	 */
	private long mTotalSportTime = 0;
	private float mCalories = 0;
	
	/**
	 * Wall-clock milliseconds at which the running segment began, or -1 while no segment runs.
	 */
	private long mSportLastStartDate = -1;
	SportInfo mSportInfo;
	/**
	 * The timer exists only for time targets; startSportTimer creates it and stopSportTimer
	 * discards it.
	 */
	Timer mSportTimer;
	TimerTask mSportTask;
	/**
	 * Each method of the remote interface delegates to the service method of the same name.
	 */
	private IBinder mBinder = new IGPSLoggerServiceRemote.Stub(){

		@Override
		public int getGpsLoggingState() throws RemoteException {
			return GPSLoggerService.this.getLoggingState();
		}

		@Override
		public long startLogging(int sportType, int targetType, String targetValue) throws RemoteException {
			// Clearing the flag lets the goal announcement be spoken again in the new session.
			isComplishSpeak = false;
			GPSLoggerService.this.startLogging(sportType, targetType, targetValue);
			return GPSLoggerService.this.getSportId();
		}

		@Override
		public void pauseLogging() throws RemoteException {
			GPSLoggerService.this.pauseLogging();
		}

		@Override
		public long resumeLogging() throws RemoteException {
			GPSLoggerService.this.resumeLogging();
			return -1;
		}

		@Override
		public void stopLogging() throws RemoteException {
			isComplishSpeak = false;
			GPSLoggerService.this.stopLogging();
		}

		@Override
		public Location getLastWaypoint() throws RemoteException {
			return GPSLoggerService.this.getLastWaypoint();
		}

		@Override
		public float getTrackedDistance() throws RemoteException {
			return GPSLoggerService.this.getTrackedDistance();
		}

		@Override
		public void registerLocationUpdatedCallback(
				ILocationUpdatedCallback cb) throws RemoteException {
			GPSLoggerService.this.registerLocationUpdatedCallback(cb);
			
		}

		@Override
		public void unregisterLocationUpdatedCallback()
				throws RemoteException {
			GPSLoggerService.this.unregisterLocationUpdatedCallback();
			
		}

		@Override
		public long getSportId() throws RemoteException {
			return GPSLoggerService.this.mSportId;
		}

		@Override
		public long getCurrentTime() throws RemoteException {
			return GPSLoggerService.this.getCurrentTime();
		}

		@Override
		public ILocationInfo getCurrentLocation() throws RemoteException {
			return GPSLoggerService.this.getCurrentLocation();
		}

		@Override
		public int getSportType() throws RemoteException {
			return GPSLoggerService.this.getSportType();
		}
		
	};
	/**
	 * Holds only one callback. A new registration replaces the previous one.
	 */
	private ILocationUpdatedCallback mLocationUpdatedCallback = null;

	/**
	 * Whether the target completion has already been spoken.
	 */
	boolean isComplishSpeak = false;
	/**
	 * Time targets get a one-second repeating check after a one-second delay, because elapsed time
	 * grows even when no fix arrives. The daemon Timer is reused if one already exists.
	 */
	private void startSportTimer()
	{
		if(mTargetType == 2)
		{
			mSportTask = new TimerTask() {
				
				@Override
				public void run() {
					handlerReachTargetValue();
				}
			};
			if(mSportTimer == null)
			{
				mSportTimer = new Timer(true);
			}
			mSportTimer.schedule(mSportTask, 1000, 1000);
		}
	}

	/**
	 * Cancels both the task and the timer and drops them, so the next startSportTimer builds fresh
	 * ones.
	 */
	private void stopSportTimer()
	{
		if(mTargetType == 2 && mSportTimer != null && mSportTask != null)
		{
			mSportTask.cancel();
			mSportTask = null;
			mSportTimer.cancel();
			mSportTimer.purge();
			mSportTimer = null;
		}
	}
	/**
	 * Runs on the handler thread's looper. Distance and calories grow only once a previous fix
	 * exists, so the first fix after start or resume adds nothing.
	 */
	@Override
	public void onLocationChanged(Location location) {
		HarwkinLogUtils.getInstance().info(TAG, "onLocationChanged( Location " + location + " )");
		float cDistance = 0;
		// An arriving fix shows the provider works again, so the disabled notification is cleared.
		if (mShowingGpsDisabled)
		{
			notifyOnEnabledProviderNotification(R.string.service_gpsenabled);
		}
		Location filteredLocation = locationFilter(location);
		if (filteredLocation != null)
		{
			if (mPreviousLocation != null)
			{
				// Meters between the previous fix and this accepted one. Pedometer converts this
				// step and the fix speed into calories.
				cDistance = mPreviousLocation.distanceTo(filteredLocation);
				mDistance += cDistance;
				mCalories += new Pedometer().getCaloriesByDistance(filteredLocation.getSpeed(), cDistance);
				// The heat target notification is posted once, because the preference flag is
				// cleared right after.
				if(TargetUtils.isReachTargetHeat(this) && SharedPreferenceUtil.needNotifyTargetHeat(this))
				{
					NotifyManager.getInstance(this).notifyTargetHeatReached();
					SharedPreferenceUtil.setNotifyTargetHeat(this, false);
				}
				HarwkinLogUtils.getInstance().info(GPS_TAG,"mDistance = " +mDistance + ",mCalories = " + mCalories);
			}
			if (isLogging())
			{
				// The cast drops the fraction of this step, so 7.8 m is stored as 7, while
				// mDistance keeps the full float.
				storeLocation((long) cDistance, filteredLocation);
			}
			// This fix becomes the reference for the next distance step, the speed check and
			// getCurrentLocation.
			mPreviousLocation = location;
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		if (DEBUG)
		{
			HarwkinLogUtils.getInstance().error(TAG, "onProviderDisabled( String " + provider + " )");
		}
		// Which provider matters depends on precision: 4 uses the network provider, and every
		// other value uses GPS.
		if (mPrecision != 4 && provider.equals(LocationManager.GPS_PROVIDER))
		{
			notifyOnDisabledProvider(R.string.service_gpsdisabled);
		}
		else if (mPrecision == 4 && provider.equals(LocationManager.NETWORK_PROVIDER))
		{
			notifyOnDisabledProvider(R.string.service_datadisabled);
		}
	}

	@Override
	public void onProviderEnabled(String provider) {
		if (DEBUG)
		{
			HarwkinLogUtils.getInstance().error(TAG, "onProviderEnabled( String " + provider + " )");
		}
		if (mPrecision != 4 && provider.equals(LocationManager.GPS_PROVIDER))
		{
			notifyOnEnabledProviderNotification(R.string.service_gpsenabled);
		}
		else if (mPrecision == 4 && provider.equals(LocationManager.NETWORK_PROVIDER))
		{
			notifyOnEnabledProviderNotification(R.string.service_dataenabled);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		if (DEBUG)
		{
			HarwkinLogUtils.getInstance().error(TAG, "onStatusChanged( String " + provider + ", int " + status + ", Bundle " + extras + " )");
		}
		// Status 0 is LocationProvider.OUT_OF_SERVICE.
		if (status == 0)
		{
			HarwkinLogUtils.getInstance().error(TAG,
			        String.format("Provider %s changed to status %d", provider, status));
		}
	}

	private void registerLocationUpdatedCallback(ILocationUpdatedCallback cb) throws RemoteException{
		mLocationUpdatedCallback = cb;
	}

	private void unregisterLocationUpdatedCallback() throws RemoteException{
		mLocationUpdatedCallback = null;
		HarwkinLogUtils.getInstance().info(GPS_TAG,"unregisterLocationUpdatedCallback");
	}
	
	/**
	 * Example: with 60000 ms banked and a segment started 5000 ms ago, the result is 65000. While
	 * paused or stopped, the result is the banked total alone.
	 */
	private long getCurrentTime(){
		long cTime;
		if(mSportLastStartDate == -1){
			cTime = mTotalSportTime;
		}
		else{
			cTime = mTotalSportTime+System.currentTimeMillis()-mSportLastStartDate;
			LogUtils.info("Harwkin", "mSportLastStartDate = " + mSportLastStartDate+",mTotalSportTime = " + mTotalSportTime + ",cTime = "+cTime);
		}
		return cTime;
	}
	
	/**
	 * Converts the last fix from GPS to AMap coordinates. The E6 integers times 1e-6 give degrees.
	 * Without a fix, position and speed keep the defaults of ILocationInfo.
	 */
	private ILocationInfo getCurrentLocation(){
		ILocationInfo locationInfo = new ILocationInfo();
		if(mPreviousLocation != null){
			GeoPoint geoPoint = CoordinateConvert.fromGpsToAMap(mPreviousLocation.getLatitude(), mPreviousLocation.getLongitude());
			locationInfo.lan = (geoPoint.getLatitudeE6()*1e-6);
			locationInfo.lon = (geoPoint.getLongitudeE6()*1e-6);
			locationInfo.speed = mPreviousLocation.getSpeed();
		}
		locationInfo.sportTime = getCurrentTime();
		locationInfo.totalCal = mCalories;
		locationInfo.totalDistance = mDistance;
		return locationInfo;
	}
	int count = 0;
	
	/**
	 * Each of these holds the value at the last spoken progress announcement, so
	 * handlerReachTargetValue speaks each milestone once.
	 */
	float mPreCalories = 0f;
	float mPreDistance = 0f;
	long mPreSportTime = 0;
	/**
	 * Does nothing without mSportInfo. Otherwise it saves the totals into the sport record, checks
	 * the target and sends AMap coordinates with time and totals to the callback. DbException and
	 * RemoteException are only printed.
	 */
	private void updateLocation(double lon, double lat,float speed,float distance,float cal){
		
		LatLng latLng = null;
		if(mSportInfo != null){
			mSportInfo.sportHeat = cal;
			mSportInfo.sportDistance = distance;
			try {
				DBManager.getDefaultDbUtils(this).saveOrUpdate(mSportInfo);
			} catch (DbException e) {
				e.printStackTrace();
			}
			if(latLng == null){
				latLng = new LatLng(CoordinateConvert.fromGpsToAMap(lat, lon).getLatitudeE6()*1e-6, CoordinateConvert.fromGpsToAMap(lat, lon).getLongitudeE6()*1e-6);
			}
			handlerReachTargetValue();
			if(mLocationUpdatedCallback == null){
				HarwkinLogUtils.getInstance().info(GPS_TAG,"call is null");
			}else{
				try {
					ILocationInfo locationInfo = new ILocationInfo();
					locationInfo.lan = latLng.latitude;
					locationInfo.lon = latLng.longitude;
					locationInfo.speed = speed;
					locationInfo.sportTime = getCurrentTime();
					locationInfo.totalCal = cal;
					locationInfo.totalDistance = distance;
					mLocationUpdatedCallback.onLocationUpdated(locationInfo);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * The handler thread must be ready before crashRestoreState, because resuming sends location
	 * request messages to mHandler. mLocationManager and mNotifyManager must also be set before
	 * the restore, since it uses both.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		if (DEBUG)
		{
			HarwkinLogUtils.getInstance().error(TAG, "onCreate()");
		}
		GPSLoggerServiceThread gpsLoggerServiceThread = new GPSLoggerServiceThread();
		gpsLoggerServiceThread.start();
		try
		{
			// Blocks until run() has created mHandler and released a permit. If interrupted, it
			// only logs, and mHandler may still be null.
			gpsLoggerServiceThread.ready.acquire();
		}
		catch (InterruptedException e)
		{
			HarwkinLogUtils.getInstance().error(TAG, "Interrupted during wait for the GPSLoggerServiceThread to start, prepare for trouble!");
		}

		mHeartbeatTimer = new Timer("heartbeat", true);
		mWeakLocations = new Vector<Location>(3);
		mAltitudes = new LinkedList<Double>();
		// Starts in the stopped state; crashRestoreState may change it.
		mLoggingState = 3;

		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		mNotifyManager = NotifyManager.getInstance(this);
		// Removes any notification left over from an earlier run of the service.
		stopNotification();


		crashRestoreState();
		// crashRestoreState may have just resumed or paused a session. Its SportInfo is reloaded
		// from mSportId, and a resumed one (state 1) starts GPS logging again.
		if(mLoggingState != 3)
		{
			// The stored SportInfo is looked up by the restored id.
			mSportInfo = SportInfo.getSportInfoById(this, mSportId);
		}
		if(mLoggingState == 1)
		{
			startGpsLogging();
		}
		else
		{
			broadCastLoggingState();
		}
		
	}

	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		handleCommand(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleCommand(intent);
		// START_STICKY has the system restart the service after killing it. On such a restart the
		// intent can be null, which handleCommand accepts.
		return START_STICKY;
	}
	
	/**
	 * A missing extra, or a value outside 0 to 3 (with -1 as the default), is ignored.
	 */
	private void handleCommand(Intent intent)
	{
		if (DEBUG)
		{
			HarwkinLogUtils.getInstance().error(TAG, "handleCommand(Intent " + intent + ")");
		}
		if (intent!=null && intent.hasExtra(COMMAND))
		{
			switch (intent.getIntExtra(COMMAND, -1))
			{
				case EXTRA_COMMAND_START:
					startLogging();
					break;
				case EXTRA_COMMAND_PAUSE:
					pauseLogging();
					break;
				case EXTRA_COMMAND_RESUME:
					LogUtils.info("Harwkin", "EXTRA_COMMAND_RESUME");
					resumeLogging();
					break;
				case EXTRA_COMMAND_STOP:
					stopLogging();
					break;
			}
		}
	}

	@Override
	public void onDestroy() {
		if (DEBUG)
		{
			HarwkinLogUtils.getInstance().error(TAG, "onDestroy()");
		}
		super.onDestroy();
		// Only logs; an active session is not finalized here.
		if (isLogging())
		{
			HarwkinLogUtils.getInstance().warning(TAG, "Destroyin an activly logging service");
		}
		// Remove the heartbeat timer
		mHeartbeatTimer.cancel();
		mHeartbeatTimer.purge();
		if (mWakeLock != null)
		{
			mWakeLock.release();
			mWakeLock = null;
		}
		// Listeners are removed before STOPLOOPER is queued. The handler thread then quits its
		// looper, which ends GPSLoggerServiceThread.run.
		stopListening();
		stopNotification();
		Message msg = Message.obtain();
		msg.what = STOPLOOPER;
		mHandler.sendMessage(msg);
	}
	//记录当前服务运行状态
	private void crashProtectState()
	{
		// Saves the whole session snapshot. The key spelling "tagert_value" must match
		// crashRestoreState and resetAllState. commit writes synchronously, so the data is on disk
		// before the method returns.
		SharedPreferences state = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = state.edit();
		editor.putInt("logging_state", mLoggingState);
		editor.putLong("sport_id", mSportId);
		editor.putLong("sport_time", getCurrentTime());
		editor.putInt("sport_type", mSportType);
		editor.putInt("target_type", mTargetType);
		editor.putString("tagert_value", mTargetValue);
		editor.putFloat("calories", mCalories);
		editor.putFloat("distance", mDistance);
		editor.putInt("precision", mPrecision);
		editor.commit();
		if (DEBUG)
		{
			HarwkinLogUtils.getInstance().error(TAG, "crashProtectState()");
		}
	}

	/**
	 * pauseLogging and resumeLogging act only from one particular state, so each restore first
	 * sets the opposite state. A saved 1 becomes 2 and is then resumed; a saved 2 becomes 1 and is
	 * then paused.
	 */
	private synchronized void crashRestoreState()
	{
		SharedPreferences state = PreferenceManager.getDefaultSharedPreferences(this);
		// The default of 3 means no session was saved, so nothing is restored.
		int previousState = state.getInt("logging_state", 3);
		if (previousState == 1 || previousState == 2)
		{
			startNotification();
			mSportId = state.getLong("sport_id", -1);
			mPrecision = state.getInt("precision", 1);
    		mDistance = state.getFloat("distance", 0);
    		mCalories = state.getFloat("calories", 0);
    		// Restored as banked time. mSportLastStartDate stays -1 until resumeLogging, so the
    		// time the service was dead is not counted.
    		mTotalSportTime = state.getLong("sport_time", 0);
    		mSportType = state.getInt("sport_type", 0);
    		mTargetType = state.getInt("target_type", 0);
    		mTargetValue = state.getString("tagert_value", "0");
    		
    		if(previousState == 1)
    		{
    			// With state 2, resumeLogging's guard passes. It then starts a new segment,
    			// re-requests updates and saves state 1 again.
    			mLoggingState = 2;
    			resumeLogging();
    		}else
    		{
    			if(previousState == 2)
    			{
    				// With state 1, pauseLogging's guard passes. It then folds time, stops
    				// listening and saves state 2.
    				mLoggingState = 1;
    				pauseLogging();
    			}
    		}
		}
		if (DEBUG)
		{
			HarwkinLogUtils.getInstance().error(TAG, "crashRestoreState()");
		}
	}
	
	private synchronized void resetAllState()
	{
		{
			SharedPreferences state = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = state.edit();
			// Only the keys crashProtectState writes; the same file holds the body settings.
			for (String key : new String[] { "logging_state", "sport_id", "sport_time", "sport_type",
			        "target_type", "tagert_value", "calories", "distance", "precision" })
			{
				editor.remove(key);
			}
			editor.commit();
		}
	}
	
	/**
	 * Leaves mLoggingState and mSportInfo to the callers: startLogging builds a new SportInfo, and
	 * stopLogging sets state 3.
	 */
	private synchronized void resetAllValues()
	{
		mSportLastStartDate = -1;
		mSportId = -1;
		mCalories = 0;
		mPreCalories = 0;
		mSportType = -1;
		mTargetType = -1;
		mTargetValue = null;
		mDistance = 0;
		mPreDistance = 0;
		mTotalSportTime = 0;
		mPreSportTime = 0;
		// A new session must not count the way from the last session's final fix.
		mPreviousLocation = null;
	}
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	/**
	 * Only state 1 counts, so while paused getLastWaypoint returns null and getTrackedDistance
	 * returns 0.
	 */
	protected boolean isLogging()
	{
		return mLoggingState == 1;
	}

	protected Location getLastWaypoint()
	{
		Location myLastWaypoint = null;
		if (isLogging())
		{
			myLastWaypoint = mPreviousLocation;
		}
		return myLastWaypoint;
	}
	
	public float getTrackedDistance(){
		float distance = 0;
		if(isLogging())
		{
			distance = mDistance;
		}
		return distance;
	}

	/**
	 * Builds a SportInfo whose id and startDate are the current time, saves it, then reads back
	 * the sport id by start date. If the lookup gives -1, the callback is not told and logging
	 * does not start.
	 */
	public synchronized void startLogging(int sportType,int targetType,String targetValue)
	{
		HarwkinLogUtils.getInstance().error(GPS_TAG,"startLogging : targetValue = " + targetValue +",sportType = " + sportType + ",targetType = " + targetType);
		this.resetAllValues();
		
		this.mSportType = sportType;
		this.mTargetType = targetType;
		this.mTargetValue = targetValue;
		
		long startDate = System.currentTimeMillis();
		
		mSportInfo = new SportInfo();
		mSportInfo.id = startDate;
		mSportInfo.detailType  = this.mTargetType;
		mSportInfo.sportType = this.mSportType;
		mSportInfo.startDate = startDate;
		mSportInfo.targetValue = this.mTargetValue;
		mSportInfo.saveOrUpdate(this);
		mSportId = mSportInfo.getSportId(this, startDate);
		
		HarwkinLogUtils.getInstance().error(TAG, "mSportId = " + mSportId);
		if(mSportId != -1){
			if(mLocationUpdatedCallback != null){
				try {
					mLocationUpdatedCallback.onSportIdUpdated(mSportId);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			this.startLogging();
		}
	}
	
	long getSportId(){
		return mSportId;
	}
	
	int getSportType(){
		return mSportType;
	}
	
	public synchronized int getLoggingState()
	{
		return mLoggingState;
	}

	/**
	 * Acts only from the stopped state; a paused session must go through resumeLogging. The intent
	 * START command uses whatever session fields are currently set.
	 */
	public synchronized void startLogging()
	{
		if (DEBUG)
		{
			HarwkinLogUtils.getInstance().error(TAG, "startLogging()");
		}
		if (mLoggingState == 3)
		{
			
			this.startGpsLogging();
		}
	}

	/**
	 * Location requests are queued to the handler thread and run after this method returns.
	 */
	private void startGpsLogging() {
		
		this.startSportTimer();
		mSportLastStartDate = System.currentTimeMillis();
		LogUtils.info("Harwkin", "startGpsLogging --- mSportLastStartDate = " + mSportLastStartDate);
		this.sendRequestLocationUpdatesMessage();
		this.sendRequestStatusUpdateMessage();
		
		// Must be set before updateWakeLock, which acquires the lock only in state 1, and before
		// crashProtectState, so the snapshot records logging.
		mLoggingState = 1;
		
		
		SharedPreferenceUtil.setLoggingState(this, mLoggingState);
		updateWakeLock();
		startNotification();
		crashProtectState();
		broadCastLoggingState();
	}

	public synchronized void pauseLogging()
	{
		if (DEBUG)
		{
			HarwkinLogUtils.getInstance().error(TAG, "pauseLogging()");
		}
		// A pause from any state other than logging is ignored.
		if (mLoggingState == 1)
		{
			stopSportTimer();
			// Fold the running segment into the accumulated time and clear its start, so that
			// getCurrentTime, and the state saved below, give this total until the next resume.
			mTotalSportTime = getCurrentTime();
			mSportLastStartDate = -1;
			stopListening();
			mLoggingState = 2;
			SharedPreferenceUtil.setLoggingState(this, mLoggingState);
			
			// Clearing the reference keeps the way travelled while paused out of the distance,
			// because the first fix after resume has nothing to measure from.
			mPreviousLocation = null;
			updateWakeLock();
			updateNotification();
			crashProtectState();
			broadCastLoggingState();
		}
	}

	public synchronized void resumeLogging()
	{
		if (DEBUG)
		{
			HarwkinLogUtils.getInstance().error(TAG, "resumeLogging()");
		}
		// Acts only from the paused state. It mirrors startGpsLogging, but updates the existing
		// notification instead of recreating it.
		if (mLoggingState == 2)
		{
			this.startSportTimer();
			mSportLastStartDate = System.currentTimeMillis();
			LogUtils.info("Harwkin", "resumeLogging --- mSportLastStartDate = " + mSportLastStartDate);
			this.sendRequestLocationUpdatesMessage();
			this.sendRequestStatusUpdateMessage();
			
			mLoggingState = 1;
			SharedPreferenceUtil.setLoggingState(this, mLoggingState);

			updateWakeLock();
			updateNotification();
			crashProtectState();
			broadCastLoggingState();
		}
	}
	
	public synchronized void stopLogging()
	{
		
		HarwkinLogUtils.getInstance().error("stopLogging");
		stopSportTimer();
		if(mSportId > 0 && mSportInfo != null)
		{
			// Reloads the record from the database before writing end date, distance and calories.
			mSportInfo = SportInfo.getSportInfoById(this, mSportId);
			if(mSportInfo == null)
			{
				// Returns before the state changes below, so the service keeps its current state.
				return;
			}
			
			long endDate = System.currentTimeMillis();
			
			mSportInfo.endDate = endDate;
			mSportInfo.sportDistance = mDistance;
			mSportInfo.sportHeat = mCalories;
			// Average speed in m/s over whole seconds. Example: 3000 m with 600000 ms elapsed
			// gives 600 s and 5 m/s. Under one second the divisor is 0, so float division gives
			// Infinity, or NaN when the distance is 0.
			mSportInfo.sportSpeed = mDistance / ((mSportInfo.endDate - mSportInfo.startDate)/1000L);
			mSportInfo.saveOrUpdate(this);
			
			if(DBManager.getInstance(this).getSportInfoCountById(mSportId) == 0)
			{
				DBManager.getInstance(this).clearInvalidSportInfo(mSportId);
			}
		}
		
		mLoggingState = 3;
		SharedPreferenceUtil.setLoggingState(this, mLoggingState);
		// Clears the saved session keys, so the next onCreate sees the default stopped state.
		resetAllState();
		// Clears the in-memory session after the saved one. Listeners and the wake lock are
		// released next.
		resetAllValues();
		
		updateWakeLock();
		stopListening();
		stopNotification();
		broadCastLoggingState();
	}
	
	
	
	/**
	 * Removes any earlier request first, so only one provider request is active at a time.
	 */
	private void startListening(String provider,long intervaltime,float distance)
	{
		mLocationManager.removeUpdates(this);
		mLocationManager.requestLocationUpdates(provider, intervaltime, distance, this);
	}
	
	private void stopListening()
	{
		// Also cancels the Heartbeat task, if one is set.
		if(mHeartbeat != null){
			mHeartbeat.cancel();
			mHeartbeat = null;
		}
		mLocationManager.removeUpdates(this);
	}

	private void startNotification()
	{
		// Cancels first so the notification is posted fresh. updateNotification reposts under the
		// same id without cancelling.
		stopNotification();
		mNotifyManager.startNotification(
			R.layout.map_widgets,
			R.drawable.ic_maps_indicator_current_position,
			getResources().getString(R.string.service_start),
			System.currentTimeMillis(), 
			mLoggingState,
			mSportId);
	}
	
	private void updateNotification()
	{
		mNotifyManager.startNotification(
				R.layout.map_widgets,
				R.drawable.ic_maps_indicator_current_position,
				getResources().getString(R.string.service_start),
				System.currentTimeMillis(), 
				mLoggingState,
				mSportId);
	}
	
	private void stopNotification()
	{
		mNotifyManager.stopNotification(R.layout.map_widgets);
	}

	private void notifyOnEnabledProviderNotification(int resId) {
		// Cancels the notification posted under the LOGGING_UNAVAILABLE id, clears the flag and
		// shows the message as a toast.
		mNotifyManager.stopNotification(LOGGING_UNAVAILABLE);
		mShowingGpsDisabled = false;
		CharSequence endText = getString(resId);
		Toast toast = Toast.makeText(this, endText, Toast.LENGTH_LONG);
		toast.show();
	}

	private void notifyOnDisabledProvider(int resId) {
		
		mNotifyManager.notifyOnDisabledProvider(resId, mSportId);
		mShowingGpsDisabled = true;
	}


	private void broadCastLoggingState()
	{
		// Tells listeners the precision and the state. Streams are started only while logging and
		// are shut down in every other state.
		Intent broadcast = new Intent("com.solnonix.qzsport.LOGGING_STATE_CHANGED");
		broadcast.putExtra("com.solnonix.qzsport.EXTRA_LOGGING_PRECISION", mPrecision);
		broadcast.putExtra("com.solnonix.qzsport.EXTRA_LOGGING_STATE", mLoggingState);
		getApplicationContext().sendBroadcast(broadcast);
		
		//broadcast streaming status
		if (isLogging()) 
		{
			StreamUtils.initStreams(this);
		}
		else
		{
			StreamUtils.shutdownStreams(this);
		}
	}

	private void sendRequestStatusUpdateMessage()
	{
		// The preference is read here so Heartbeat sees the current setting when the session
		// starts or resumes.
		mStatusMonitor = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("gpsstatusmonitor", false);
		Message msg = Message.obtain();
		msg.what = ADDGPSSTATUSLISTENER;
		mHandler.sendMessage(msg);
	}

	private void sendRequestLocationUpdatesMessage()
	{
		// Listening stops at once, on the caller's thread. The new request is made later on the
		// handler thread.
		stopListening();
		
		Message msg = Message.obtain();
		switch (mPrecision)
		{
			case 1:
				msg.what = REQUEST_FINEGPS_LOCATIONUPDATES;
				mHandler.sendMessage(msg);
			break;
			case 2:
				msg.what = REQUEST_NORMALGPS_LOCATIONUPDATES;
				mHandler.sendMessage(msg);
			break;
			case 3:
				msg.what = REQUEST_COARSEGPS_LOCATIONUPDATES;
				mHandler.sendMessage(msg);
			break;
			case 4:
				msg.what = REQUEST_GLOBALNETWORK_LOCATIONUPDATES;
				mHandler.sendMessage(msg);
			break;
			case 0:
				msg.what = REQUEST_CUSTOMGPS_LOCATIONUPDATES;
				mHandler.sendMessage(msg);
			break;
			// An unknown precision is only logged, so no location updates are requested.
			default:
				HarwkinLogUtils.getInstance().error(TAG, "Unknown precision " + mPrecision);
		}
	}

	/**
	 * Can keep up an keep down the loggers GPS only listeners and status listeners
	 */
	private void _handleMessage(Message msg)
	{
		if (DEBUG)
		{
			HarwkinLogUtils.getInstance().error(TAG, "_handleMessage( Message " + msg + " )");
		}

		// intervaltime is in milliseconds and distance is in meters.
		long intervaltime;
		float distance;

		switch (msg.what)
		{
			case REQUEST_FINEGPS_LOCATIONUPDATES:
				mMaxAcceptableAccuracy = FINE_ACCURACY;
				intervaltime = FINE_INTERVAL;
				distance = FINE_DISTANCE;
				startListening(LocationManager.GPS_PROVIDER, intervaltime, distance);
			break;
			case REQUEST_NORMALGPS_LOCATIONUPDATES:
				mMaxAcceptableAccuracy = NORMAL_ACCURACY;
				intervaltime = NORMAL_INTERVAL;
				distance = NORMAL_DISTANCE;
				startListening(LocationManager.GPS_PROVIDER, intervaltime, distance);
			break;
			case REQUEST_COARSEGPS_LOCATIONUPDATES:
				mMaxAcceptableAccuracy = COARSE_ACCURACY;
				intervaltime = COARSE_INTERVAL;
				distance = COARSE_DISTANCE;
				startListening(LocationManager.GPS_PROVIDER, intervaltime, distance);
			break;
			case REQUEST_GLOBALNETWORK_LOCATIONUPDATES:
				mMaxAcceptableAccuracy = GLOBAL_ACCURACY;
				intervaltime = GLOBAL_INTERVAL;
				distance = GLOBAL_DISTANCE;
				startListening(LocationManager.NETWORK_PROVIDER, intervaltime, distance);
				if (!isNetworkConnected())
				{
					notifyOnDisabledProvider(R.string.service_connectiondisabled);
				}
			break;
			case REQUEST_CUSTOMGPS_LOCATIONUPDATES:
				String dValue = PreferenceManager.getDefaultSharedPreferences(this).getString(
				        "customprecisiontime", "15000");
				// The preference value is multiplied by 60000, so it is read as minutes: a value
				// of 2 gives 120000 ms. A value that is not an integer throws
				// NumberFormatException.
				intervaltime = 60000L * Long.valueOf(dValue);
				dValue = PreferenceManager.getDefaultSharedPreferences(this).getString(
				        "customprecisiondistance", "10");
				distance = Float.valueOf(dValue);
				// Clamps the distance into 10 to 50 m as the accuracy limit. Distance 5 gives 10,
				// 30 gives 30 and 80 gives 50.
				float accuracy = Math.max(10F, Math.min(distance, GLOBAL_ACCURACY));
				mMaxAcceptableAccuracy = accuracy;
				startListening(LocationManager.GPS_PROVIDER, intervaltime, distance);
			break;
			case STOPLOOPER:
				stopListening();
				// Messages run on the handler thread, so myLooper is that thread's looper.
				// Quitting it ends Looper.loop in run().
				Looper.myLooper().quit();
			break;
			case MSG_GOTO_SHARE_ACTIVITY:
				// Callers must put an Intent in msg.obj.
				startActivity((Intent)msg.obj);
			break;
		}
	}

	
	private void updateWakeLock()
	{
		// Any earlier lock is released before a new one is acquired, so at most one partial wake
		// lock keeps the CPU running while logging.
		if (mLoggingState == 1)
		{
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			if (mWakeLock != null)
			{
				mWakeLock.release();
				mWakeLock = null;
			}
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
			mWakeLock.acquire();
		}
		else if (mWakeLock != null)
		{
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	@SuppressWarnings("deprecation")
	public Location locationFilter(Location proposedLocation)
	{
		// Either coordinate being exactly 0.0 rejects the fix.
		if(proposedLocation != null && (proposedLocation.getLatitude() == 0.0 || proposedLocation.getLongitude() == 0.0)){
			HarwkinLogUtils.getInstance().warning(TAG, "A wrong location was received, 0.0 latitude and 0.0 longitude... ");
			proposedLocation = null;
		}
		
		

		if (proposedLocation != null && proposedLocation.getAccuracy()>mMaxAcceptableAccuracy)
		{
			HarwkinLogUtils.getInstance().warning(TAG, String.format("A weak location was received, lots of inaccuracy... (%f is more then max %f)",
			        proposedLocation.getAccuracy(), mMaxAcceptableAccuracy));
			// addBadLocation returns null until three weak fixes have gathered, then returns the
			// most accurate of them.
			proposedLocation = addBadLocation(proposedLocation);
		}
		// Rejects a fix whose error radius is larger than its move from the previous fix. Example:
		// accuracy 15 m with an 8 m move counts as weak.
		if (proposedLocation != null && mPreviousLocation != null
		        && proposedLocation.getAccuracy() > mPreviousLocation.distanceTo(proposedLocation))
		{
			HarwkinLogUtils.getInstance().warning(TAG, String.format("A weak location was received, not quite clear from the previous waypoint... (%f more then max %f)",
			        proposedLocation.getAccuracy(), mPreviousLocation.distanceTo(proposedLocation)));
			proposedLocation = addBadLocation(proposedLocation);
		}
		//通过当前的位置与上一个获取到的位置进行比较,得出当前移动速度值
		if (mSpeedSanityCheck && proposedLocation != null && mPreviousLocation != null)
		{
			float meters = proposedLocation.distanceTo( mPreviousLocation );
			// Elapsed time keeps its fraction of a second, so fixes under a second apart give a
			// finite speed. Speeds are in m/s, so MAX_REASONABLE_SPEED means 90 m/s.
			float seconds = ( proposedLocation.getTime() - mPreviousLocation.getTime() ) / 1000f;
			// Example: 100 m over 2 s gives 50 m/s, which is accepted and written as the fix
			// speed. Equal timestamps give Infinity, which counts as too fast, or NaN when meters
			// is 0, which passes neither test.
			float speed = meters/seconds;
			
			HarwkinLogUtils.getInstance().info(GPS_TAG,"meters = " + meters + ",seconds = " + seconds + ",speed = "+speed);
			
			if (speed > MAX_REASONABLE_SPEED)
			{
				HarwkinLogUtils.getInstance().warning(TAG, "A strange location was received, a really high speed of " + meters/seconds
				        + " m/s, prob wrong...");
				proposedLocation = addBadLocation(proposedLocation);
				// Above 180 m/s on a GPS precision, the listeners are torn down and requested
				// again through the handler.
				if (speed > MAX_REASONABLE_SPEED * 2 && mPrecision != 4)
				{
					HarwkinLogUtils.getInstance().warning(TAG, "A strange location was received on GPS, reset the GPS listeners");
					stopListening();
					mLocationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
					sendRequestStatusUpdateMessage();
					sendRequestLocationUpdatesMessage();
				}
			}
			else if (speed > 0) 
			{
				proposedLocation.setSpeed(speed);
			}
		}
		// This also covers a speed the fix reported itself, when there was no previous fix to
		// compute one from.
		if (mSpeedSanityCheck && proposedLocation != null && proposedLocation.getSpeed() > MAX_REASONABLE_SPEED)
		{
			HarwkinLogUtils.getInstance().warning(TAG, "A strange speed, a really high speed, prob wrong...");
			proposedLocation.removeSpeed();
		}
		if (mSpeedSanityCheck && proposedLocation != null && proposedLocation.hasAltitude()
		        && !addSaneAltitude(proposedLocation.getAltitude()))
		{
			HarwkinLogUtils.getInstance().warning(TAG, "A strange altitude, a really big difference, prob wrong...");
			proposedLocation.removeAltitude();
		}
		if (proposedLocation != null)
		{
			// An accepted fix clears the weak list, so a later run of weak fixes starts a new
			// batch of three.
			mWeakLocations.clear();
		}
		return proposedLocation;
	}

	/**
	 * Given a set of incorrect locations maybe there is still one usefull in there
	 * somewhere?
	 */
	private Location addBadLocation(Location location)
	{
		// Once three are held, the search starts from the newest. A fix with a smaller accuracy
		// radius wins, and one with any accuracy beats one without. Example: radii 40, 30 and 60
		// select 30. The clear locks the same list monitor Heartbeat uses.
		mWeakLocations.add(location);
		if (mWeakLocations.size() >= 3)
		{
			Location best = mWeakLocations.lastElement();
			for (Location whimp : mWeakLocations)
			{
				if (whimp.hasAccuracy() && best.hasAccuracy() && whimp.getAccuracy() < best.getAccuracy())
				{
					best = whimp;
				}
				else if(whimp.hasAccuracy() && !best.hasAccuracy())
				{
					best = whimp;
				}
			}
			synchronized (mWeakLocations)
			{
				mWeakLocations.clear();
			}
			return best;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Check for running into the air
	 */
	private boolean addSaneAltitude(double altitude)
	{
		// The new altitude joins the window before the test, so even a rejected value stays in it.
		// Example: 100, 100 and 500 give a mean of 233.3, and 500 is 266.7 away, which is not
		// sane.
		boolean sane = false;
		double avg = 0d;
		int elements = 0;
		mAltitudes.add(altitude);
		if (mAltitudes.size() > 3)
		{
			mAltitudes.poll();
		}

		for (Double alt : mAltitudes)
		{
			avg += alt;
			elements++;
		}
		avg = avg / elements;

		if (Math.abs(altitude - avg) < MAX_REASONABLE_ALTITUDECHANGE)
		{
			sane = true;
		}
		return sane;
	}

	public void storeLocation(long distance,Location location){
		// A fix speed under 1 m/s is replaced by the session average. Example: 1200 m over 600000
		// ms gives 2 m/s. With zero elapsed time the speed is 0.
		float speed = location.getSpeed();
		if(location.getSpeed()<1){
			if(this.getCurrentTime() == 0){
				speed = 0;
			}else{
				speed = mDistance / (this.getCurrentTime()/1000f);
			}
		}
		LocationInfo locationInfo = new LocationInfo();
		locationInfo.saveOrUpdate(this, mSportId, distance, location, speed);
		// The fix's own step goes to the database, and the session totals go to updateLocation.
		updateLocation(location.getLongitude(), location.getLatitude(), speed, mDistance, mCalories);
		// Keep the saved distance, calories and time current, so a restart goes on from this point.
		crashProtectState();
	}
	
	private boolean isNetworkConnected()
	{
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connMgr.getActiveNetworkInfo();
		return (info != null && info.isConnected());
	}

	private void soundGpsSignalAlarm()
	{
		// Falls back from the alarm sound to the notification sound, then to the ringtone.
		Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		if (alert == null)
		{
			alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			if (alert == null)
			{
				alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			}
		}
		MediaPlayer mMediaPlayer = new MediaPlayer();
		try
		{
			mMediaPlayer.setDataSource(this, alert);
			final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// Plays only when the alarm stream volume is not zero. Media errors are only logged,
			// and the GPSPROBLEM message is sent either way.
			if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0)
			{
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				mMediaPlayer.setLooping(false);
				mMediaPlayer.prepare();
				mMediaPlayer.start();
			}
		}
		catch (IllegalArgumentException e)
		{
			HarwkinLogUtils.getInstance().error(TAG, "Problem setting data source for mediaplayer");
		}
		catch (SecurityException e)
		{
			HarwkinLogUtils.getInstance().error(TAG, "Problem setting data source for mediaplayer");
		}
		catch (IllegalStateException e)
		{
			HarwkinLogUtils.getInstance().error(TAG, "Problem with mediaplayer");
		}
		catch (IOException e)
		{
			HarwkinLogUtils.getInstance().error(TAG, "Problem with mediaplayer");
		}
		Message msg = Message.obtain();
		msg.what = GPSPROBLEM;
		mHandler.sendMessage(msg);
	}

	/**
	 * Called from updateLocation for each stored fix and, for time targets, from the timer thread.
	 * The goal is spoken once, guarded by isComplishSpeak. Otherwise progress messages compare the
	 * current value with the one saved at the last announcement.
	 */
	private void handlerReachTargetValue()
	{
		if(this.mSportType < 0 || Float.parseFloat(mTargetValue) < 0 )
		{
			return;
		}
		switch(mTargetType)
		{
			case 1:
				// Long.parseLong needs a whole number string, so a decimal target throws
				// NumberFormatException here.
				if(mDistance > Long.parseLong(mTargetValue) && isComplishSpeak == false)
				{
					isComplishSpeak = true;
					TTSHelper.startSpeak(GPSLoggerService.this, TargetUtils.splitDot(Long.parseLong(mTargetValue)/1000.0), SportVoiceType.DISTANCE_REACH_GOAL);
				}
				else 
				{
					// Example: target 5000 with mPreDistance 3500. At 4100 the gap of 600 is not
					// over 1000, but 5100 exceeds 5000 and 4500 is under it. The last kilometre is
					// spoken, and mPreDistance becomes 4100.
					if((mDistance-mPreDistance) > 1000)
					{
						mPreDistance = mDistance;
						TTSHelper.startSpeak(GPSLoggerService.this, null, SportVoiceType.DISTANCE_REACH_ONE_KM);
						
					}
					else
					{
						if((mDistance+1000) > Long.parseLong(mTargetValue) && (mPreDistance+1000) < Long.parseLong(mTargetValue))
						{
							mPreDistance = mDistance;
							TTSHelper.startSpeak(GPSLoggerService.this, null, SportVoiceType.DISTANCE_REACH_LAST_ONE_KM);

						}
					}
				}
			
			break;
			case 2:
				
				long tempTotalSportTime = this.getCurrentTime();
				LogUtils.info("Harwkin", "tempTotalSportTime = " + tempTotalSportTime);
				// The target is in seconds. Example: 1800 speaks the goal as 30 minutes, after
				// more than 1800 s.
				if(tempTotalSportTime/1000 > Long.parseLong(mTargetValue) && isComplishSpeak == false)
				{
					isComplishSpeak = true;
					TTSHelper.startSpeak(GPSLoggerService.this, (Long.parseLong(mTargetValue)/60)+"", SportVoiceType.TIME_REACH_GOAL);
				}
				else
				{
					// For 1800 s, the fifth marks fall at 360, 720, 1080 and 1440 s, each spoken
					// as 1800/300 = 6 minutes. The last minute is spoken once elapsed + 60 exceeds
					// 1800, after 1740 s.
					if((tempTotalSportTime/1000)>(Long.parseLong(mTargetValue)/5f) && mPreSportTime == 0)
					{
						mPreSportTime = tempTotalSportTime/1000;
						TTSHelper.startSpeak(GPSLoggerService.this, (Long.parseLong(mTargetValue)/300)+"", SportVoiceType.TIME_REACH_ONE_OF_FIVE);
					}
					else if((tempTotalSportTime/1000)>(Long.parseLong(mTargetValue)*2/5f) && mPreSportTime < (Long.parseLong(mTargetValue)*2/5f))
					{
						mPreSportTime = tempTotalSportTime/1000;
						TTSHelper.startSpeak(GPSLoggerService.this, (Long.parseLong(mTargetValue)/300)+"", SportVoiceType.TIME_REACH_ONE_OF_FIVE);
					}
					else if((tempTotalSportTime/1000)>(Long.parseLong(mTargetValue)*3/5f) && mPreSportTime < (Long.parseLong(mTargetValue)*3/5f))
					{
						mPreSportTime = tempTotalSportTime/1000;
						TTSHelper.startSpeak(GPSLoggerService.this, (Long.parseLong(mTargetValue)/300)+"", SportVoiceType.TIME_REACH_ONE_OF_FIVE);
					}
					else if((tempTotalSportTime/1000)>(Long.parseLong(mTargetValue)*4/5f) && mPreSportTime < (Long.parseLong(mTargetValue)*4/5f))
					{
						mPreSportTime = tempTotalSportTime/1000;
						TTSHelper.startSpeak(GPSLoggerService.this, (Long.parseLong(mTargetValue)/300)+"", SportVoiceType.TIME_REACH_ONE_OF_FIVE);
					}
					else if(((tempTotalSportTime/1000)+60) > Long.parseLong(mTargetValue) && (mPreSportTime+60) < Long.parseLong(mTargetValue))
					{
						mPreSportTime = tempTotalSportTime/1000;
						TTSHelper.startSpeak(GPSLoggerService.this, null, SportVoiceType.TIME_REACH_LAST_ONE_MIN);
					}
				}
			
			break;
			case 3:
				if(mCalories > Long.parseLong(mTargetValue) && isComplishSpeak == false)
				{
					TTSHelper.startSpeak(GPSLoggerService.this, mTargetValue, SportVoiceType.CAL_REACH_GOAL);
					isComplishSpeak = true;
				}
				else
				{
					// The calorie target follows the same fifths pattern, speaking the size of one
					// fifth. It ends with an alert when the total comes within 50 of the target.
					if(mCalories > Float.parseFloat(mTargetValue)/5f && mPreCalories == 0)
					{
						mPreCalories = mCalories;
						TTSHelper.startSpeak(GPSLoggerService.this, (Float.parseFloat(mTargetValue)/5f)+"", SportVoiceType.CAL_REACH_ONE_OF_FIVE);
					}
					else if(mCalories > Float.parseFloat(mTargetValue)*2f/5f && mPreCalories < Float.parseFloat(mTargetValue)*2f/5f)
					{
						mPreCalories = mCalories;
						TTSHelper.startSpeak(GPSLoggerService.this, (Float.parseFloat(mTargetValue)/5f)+"", SportVoiceType.CAL_REACH_ONE_OF_FIVE);
					}
					else if(mCalories > Float.parseFloat(mTargetValue)*3f/5f && mPreCalories < Float.parseFloat(mTargetValue)*3f/5f)
					{
						mPreCalories = mCalories;
						TTSHelper.startSpeak(GPSLoggerService.this, (Float.parseFloat(mTargetValue)/5f)+"", SportVoiceType.CAL_REACH_ONE_OF_FIVE);
					}
					else if(mCalories > Float.parseFloat(mTargetValue)*4f/5f && mPreCalories < Float.parseFloat(mTargetValue)*4f/5f)
					{
						mPreCalories = mCalories;
						TTSHelper.startSpeak(GPSLoggerService.this, (Float.parseFloat(mTargetValue)/5f)+"", SportVoiceType.CAL_REACH_ONE_OF_FIVE);
					}
					else if((mCalories+50) > Float.parseFloat(mTargetValue) && (mPreCalories+50) < Float.parseFloat(mTargetValue))
					{
						mPreCalories = mCalories;
						TTSHelper.startSpeak(GPSLoggerService.this, null, SportVoiceType.CAL_REACH_LAST_ONE_50);
					}
				}
				
			break;
		}
	}
	private void gotoShareActivity(){
				
		
		// The sport id goes in both as a direct extra and in the bundle under the same key.
		// NEW_TASK is needed to start an activity from a Service context.
		Intent intent = new Intent(this,GpsAnalysisMapActivity.class);
		intent.putExtra(Prefs.EXTRA_KEY_SPORT_ID, mSportId);
		Bundle bundle = new Bundle();
		bundle.putLong(Prefs.EXTRA_KEY_SPORT_ID, mSportId);
		bundle.putInt(Prefs.EXTRA_KEY_SPORT_TYPE, mSportType);
		bundle.putInt(Prefs.EXTRA_KEY_TARGET_TYPE, mTargetType);
		bundle.putString(Prefs.EXTRA_KEY_TARGET_VALUE, mTargetValue);
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		if(mLocationUpdatedCallback != null){
			try {
				mLocationUpdatedCallback.onSportTargetReached(mSportId);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
			
	}
	
	private class GPSLoggerServiceThread extends Thread
	{
		/**
		 * The semaphore starts with zero permits, so onCreate's acquire waits until release
		 * follows the creation of mHandler.
		 */
		public Semaphore ready = new Semaphore(0);
		GPSLoggerServiceThread()
		{
			setName("GPSLoggerServiceThread");
		}
		@SuppressLint("HandlerLeak")
		@Override
		public void run()
		{
			// prepare must come before the Handler is created, because a no-argument Handler binds
			// to the current thread's looper.
			Looper.prepare();
			mHandler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					_handleMessage(msg);
				}
			};
			ready.release();
			Looper.loop();
		}
	}

	/**
	 * stopListening cancels this task.
	 */
	private TimerTask mHeartbeat = null;
	/**
	 * Checks if the provider is constantly checking for locations, if not try to get a new provider.
	 */
	class Heartbeat extends TimerTask
	{
		private String mProvider;

		public Heartbeat(String provider)
		{
			// The provider is the one whose last known location Heartbeat checks.
			mProvider = provider;
		}

		@Override
		public void run()
		{
			if (isLogging())
			{
				// Picks the newest of three: the last accepted fix, the last weak fix, and the
				// manager's last known location. The manager's location counts only if it is newer
				// and within twice mMaxAcceptableAccuracy.
				Location checkLocation = mPreviousLocation;
				synchronized (mWeakLocations)
				{
					if (!mWeakLocations.isEmpty())
					{
						if (checkLocation == null)
						{
							checkLocation = mWeakLocations.lastElement();
						}
						else
						{
							Location weakLocation = mWeakLocations.lastElement();
							if (weakLocation.getTime() > checkLocation.getTime())
							{
								checkLocation = weakLocation;
							}
						}
					}
				}
				Location managerLocation = mLocationManager.getLastKnownLocation(mProvider);
				if (managerLocation != null && checkLocation!=null && 
						checkLocation.distanceTo(managerLocation) < 2 * mMaxAcceptableAccuracy &&
						managerLocation.getTime() > checkLocation.getTime())
				{
					checkLocation = managerLocation;
				}

				// No location at all, or none newer than mCheckPeriod milliseconds, counts as a
				// GPS failure.
				if (checkLocation == null || ( checkLocation.getTime() + mCheckPeriod < new Date().getTime() ))
				{
					LogUtils.info("Harwkin", "GPS system failed to produce a location during logging: " + checkLocation);
					// Setting state 2 lets resumeLogging's guard pass. It then starts a new
					// segment and requests location updates again.
					mLoggingState = 2;
					resumeLogging();
					if (mStatusMonitor)
					{
						soundGpsSignalAlarm();
					}
				}
			}
		}
	}


}
