/*
 * Counts steps in a long-running Android service and keeps walk, run and sport-session totals. It
 * reads from the step-detector sensor or the accelerometer, sorts each step into walk or run by
 * pace, and syncs the records with the server. Sensor events reach StepNotifier, which passes them
 * to mStepListener for counting and to PaceNotifier, whose listener adds distance and calories.
 * The in-memory counters are saved to the step-state preferences every ten steps and in onDestroy,
 * and reloaded and checked against today's database rows in onCreate. onStartCommand runs sync,
 * download, profile upload and APK download jobs, and the network work runs on NetThreadManager
 * threads.
 */
package com.solnonix.android.sdk.step;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lidroid.xutils.exception.DbException;
import com.solnonix.android.sdk.NetManager;
import com.solnonix.android.sdk.NetThreadManager;
import com.solnonix.android.sdk.R;
import com.solnonix.android.sdk.db.DBManager;
import com.solnonix.android.sdk.db.SportInfo;
import com.solnonix.android.sdk.db.StepsInfo;
import com.solnonix.android.sdk.db.StepsInfoDbManage;
import com.solnonix.android.sdk.db.UserInfo;
import com.solnonix.android.sdk.utils.ApkDownloadUtil;
import com.solnonix.android.sdk.utils.DateUtil;
import com.solnonix.android.sdk.utils.HarwkinLogUtils;
import com.solnonix.android.sdk.utils.LogUtil;
import com.solnonix.android.sdk.utils.NetworkUtil;
import com.solnonix.android.sdk.utils.NotifyManager;
import com.solnonix.android.sdk.utils.SharedPreferenceUtil;
import com.solnonix.android.sdk.utils.TargetUtils;

@SuppressLint("HandlerLeak")
public class StepService extends Service {
	private static final String TAG = "QieZi_StepService";
	private static final String SC_TAG = "StepCounter";
	private SensorManager mSensorManager;
	private IStepCallback mIStepCallback;
	private ISportStepCallback mSportStepCallback;
	private Sensor mSensor;
	/**
	 * Feeds raw sensor events into step detection and is the source of every onStep call handled
	 * below.
	 */
	private StepNotifier mStepNotifier;
	private PaceNotifier mPaceNotifier;
	private PedometerSettings mPedometerSettings;
	private SharedPreferences mSettings;
	private SharedPreferences mState;

	private IBinder binder = new StepBinder();

	/**
	 * Today's walk and run step counts. They only grow outside a targeted walk or run, and they
	 * are zeroed when a 24-hour day boundary passes.
	 */
	private int mStepWalk = 0;
	private int mStepRun = 0;
	private float mRunDistance;
	private float mWalkDistance;
	private float mLastDistance = 0;
	private float mSpeed;
	private float mPace;

	/**
	 * Time of the previous step event in wall-clock ms. It starts at 0, so the first event's gap
	 * is large and adds no active time.
	 */
	private long mLastStepTime = 0;
	/**
	 * Start-of-day timestamp that onStep and flush compare against to detect a day rollover. It is
	 * persisted under "daytime".
	 */
	private long mLastStepDayTime = 0;
	/**
	 * Accumulated active walking time in ms, built by getStepTime from gaps between steps.
	 */
	private long mStepTime = 0;
	private float mWalkCalories;
	private float mRunCalories;
	/**
	 * Id of the sport session being logged. resetTargetSport sets it to -1, and isTargetWalkType
	 * and isTargetRunType then skip the lookup. Its initial value 0 still triggers a lookup.
	 */
	private long mSportId;
	private SharedPreferences.Editor mStateEditor;
	private int mSportsTotal;
	private long mPersonId = 1l;
	/**
	 * Walk steps already stored in the database for today, as returned by queryTodayWalkSteps. It
	 * is added to the reported totals.
	 */
	private long mCurrentDaySportSteps = 0;
	private boolean isAutoSync = true;
	/** 是否正在数据同步中 */
	private boolean isSyncingData = false;
	/**
	 * True when the device has a hardware step detector. It picks both the sensor type and the
	 * StepNotifier mode in onCreate.
	 */
	boolean isSupportStepDetector = false;
	/**
	 * A pace above this value counts a step, distance and calories as running, and a pace at or
	 * below it counts them as walking.
	 */
	private static final double COMMON_RUN_THRESHOLD = 3.2f;
	private static final double COMMON_WALK_THRESHOLD = 0.1f;
	/**
	 * Ten seconds. It is the delay before a sync after Wi-Fi comes on, and the longest gap between
	 * steps that still counts as active time.
	 */
	private static final long TIME_BACK_READ_STEPS_INTERVAL = 10 * 1000;


	/**
	 * Lets an in-process client that binds to the service call its public methods directly.
	 */
	public class StepBinder extends Binder {
		public StepService getService() {
			return StepService.this;
		}
	}

	/**
	 * A null callback is ignored, so a registered callback stays until unregisterCallback clears
	 * it.
	 */
	public void registerCallback(IStepCallback cb) throws RemoteException {
		if (null != cb) {
			mIStepCallback = cb;
		}
	}

	public void unregisterCallback() throws RemoteException {
		mIStepCallback = null;
	}

	public void registerSportCallback(ISportStepCallback cb) throws RemoteException {
		if (null != cb) {
			mSportStepCallback = cb;
		}
	}

	public void unregisterSportCallback() throws RemoteException {
		mSportStepCallback = null;
	}
	
	/**
	 * Adds this service's running distance to the target-run distance stored in the database
	 * between today's start and end times.
	 */
	public float getRunDistance(){
		float targetDistance = mRunDistance + DBManager.getInstance(this).queryTargetRunDistance(getApplicationContext(), DateUtil.getDayStartTimer(System.currentTimeMillis()), DateUtil.getDayEndTimer(System.currentTimeMillis()));
		HarwkinLogUtils.getInstance().error("getRunDistance = " + targetDistance);
		return targetDistance;
	}

	/**
	 * In a targeted walk, session steps count toward the walk total. Example: 100 walked, 30 in
	 * the session and 500 stored give 630. Otherwise the result is 600. The log line always
	 * includes the session steps.
	 */
	public int getSteps() {
		HarwkinLogUtils.getInstance().error("getSteps = " + (mStepWalk + mSportsTotal+ mCurrentDaySportSteps));
		return isTargetWalkType() ? mStepWalk + mSportsTotal
		        + (int) mCurrentDaySportSteps : mStepWalk + (int) mCurrentDaySportSteps;
	}

	public int getRunSteps() {
		return mStepRun;
	}

	public int getSportSteps() {
		return mSportsTotal;
	}

	public float getSpeed() {
		return mSpeed;
	}

	public float getCalories() {
		float calories = mWalkCalories + mRunCalories;
		HarwkinLogUtils.getInstance().error("getCalories = " + calories);
		return calories;
	}
	
	public float getRunCalories(){
		HarwkinLogUtils.getInstance().error("getRunCalories = " + mRunCalories);
		return mRunCalories;
	}

	public long getTime() {
		return mStepTime;
	}

	/**
	 * Also reloads today's stored walk steps, so totals reported after the id changes include rows
	 * written since the last refresh.
	 */
	public void setCurrentSportId(long sportId) {
		this.mSportId = sportId;
		mCurrentDaySportSteps = DBManager.getInstance(this).queryTodayWalkSteps();
	}

	/**
	 * Writes the current session step count into the sport_info row with mSportId. It does nothing
	 * if the table does not exist yet, and a DbException is only printed.
	 */
	private void updateSportSteps() {
		HarwkinLogUtils.getInstance().error(
		        "updateSportSteps: mSportsTotal = " + mSportsTotal + ",mSportId = " + mSportId);
		String sql = String.format("update %s set sport_steps = '%d' where id = '%d'",
		        "sport_info", mSportsTotal, mSportId);
		try {
			if (DBManager.getDefaultDbUtils(this).tableIsExist(SportInfo.class)) {
				DBManager.getDefaultDbUtils(this).execNonQuery(sql);
			}

		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Order matters here: saved state must be restored before the notifiers are built, because
	 * StepNotifier and PaceNotifier are seeded from the restored steps and pace.
	 */
	public void onCreate() {
		HarwkinLogUtils.getInstance().error("service onCreate");
		super.onCreate();
		mSettings = PreferenceManager.getDefaultSharedPreferences(this);
		mPedometerSettings = new PedometerSettings(mSettings);

		crashRestoreState();

		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction("action_upload_step_data");
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction("com.solnonix.qzsport.LOGGING_STATE_CHANGED");
		this.registerReceiver(mReceiver, filter);
		
		// With the detector feature, each event is a step. Otherwise the accelerometer is used and
		// StepNotifier, given false, detects steps itself.
		isSupportStepDetector = getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_DETECTOR);
		if (isSupportStepDetector) {
			mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
		}else{
			mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		mStepNotifier = new StepNotifier(isSupportStepDetector, mPedometerSettings);
		// These tuning values are passed to StepNotifier unchanged.
		mStepNotifier.reloadSettings(new double[] { 3d, 0.6d, 4d, 0.2d, 9d, 400d, 0.45d, 1024d, 200d, 2000d, 8d, 3d });
		mStepNotifier.addListener(mStepListener);
		// Seeds the notifier with walk plus run steps, so its count carries on after a restart
		// instead of starting from zero.
		mStepNotifier.setSteps(mStepWalk + mStepRun);

		mPaceNotifier = new PaceNotifier(mPedometerSettings);
		mPaceNotifier.setPace(mPace);
		mPaceNotifier.addListener(mPaceListener);
		// Added after mStepListener, so each step also drives pace updates through PaceNotifier.
		mStepNotifier.addListener(mPaceNotifier);

		registerDetector();
		reloadSettings();
		if (SharedPreferenceUtil.isNeedShowStepNotify(getApplicationContext())) {
			NotifyManager.getInstance(this).updateStepsNotify(mStepWalk + (int) mCurrentDaySportSteps);
		}

	}

	/**
	 * Restores the counters from the step-state preferences. Each missing key falls back to zero.
	 */
	private void crashRestoreState() {
		HarwkinLogUtils.getInstance().error("crashRestoreState");
		mState = SharedPreferenceUtil.getStepStateSp(this);

		mStepWalk = mState.getInt("steps_walk", 0);
		mStepRun = mState.getInt("steps_run", 0);
		mWalkDistance = mState.getFloat("walk_distance", 0.0f);
		mRunDistance = mState.getFloat("run_distance", 0.0f);
		mLastDistance = mState.getFloat("last_distance", 0.0f);
		mPace = mState.getFloat("pace", 0);
		mSpeed = mState.getFloat("speed", 0.0f);
		mWalkCalories = mState.getFloat("calories_walk", 0.0f);
		mRunCalories = mState.getFloat("calories_run", 0.0f);
		mLastStepDayTime = mState.getLong("daytime", 0);
		// Starts the day window at today's midnight the first time and commits it, so the rollover
		// check in onStep has a base.
		if (mLastStepDayTime == 0) {
			mLastStepDayTime = DateUtil.getDayStartTimer(System.currentTimeMillis());
			mState.edit().putLong("daytime", mLastStepDayTime).commit();
		}
		mStepTime = mState.getLong("time", 0);

		mCurrentDaySportSteps = DBManager.getInstance(this).queryTodayWalkSteps();
		// Database rows for today take precedence over the preference values for walk steps, walk
		// calories, run distance and run calories.
		correctStepData();
		printAllParamsLog();
	}

	/**
	 * Each bucket is overwritten only when its row exists. A missing row leaves the restored
	 * preference values in place.
	 */
	private void correctStepData() {
		StepsInfo runStepInfo = DBManager.getInstance(this).getTodayRunStepInfo();
		StepsInfo walkStepInfo = DBManager.getInstance(this).getTodayWalkStepInfo();
		if (walkStepInfo != null) {
			mStepWalk = (int) walkStepInfo.getStepValue();
			mWalkCalories = (float) walkStepInfo.getStepHeat();
		}
		if (runStepInfo != null) {
			mRunDistance = (float) runStepInfo.getStepValue();
			mRunCalories = (float) runStepInfo.getStepHeat();
		}
	}

	/**
	 * Saves every counter except "daytime", which crashRestoreState and initDayTimeValue write on
	 * their own.
	 */
	private void crashProjectState() {
		HarwkinLogUtils.getInstance().error("crashProjectState");
		mStateEditor = mState.edit();

		mStateEditor.putInt("steps_walk", mStepWalk);
		mStateEditor.putInt("steps_run", mStepRun);
		mStateEditor.putFloat("pace", mPace);
		mStateEditor.putFloat("walk_distance", mWalkDistance);
		mStateEditor.putFloat("run_distance", mRunDistance);
		mStateEditor.putFloat("last_distance", mLastDistance);
		mStateEditor.putFloat("speed", mSpeed);
		mStateEditor.putFloat("calories_walk", mWalkCalories);
		mStateEditor.putFloat("calories_run", mRunCalories);
		mStateEditor.putLong("time", mStepTime);
		mStateEditor.commit();
	}

	private void callback(int steps) {
		if (mIStepCallback != null) {
			mIStepCallback.onStep(steps);
		}
	}

	private void sportCallback(int sportSteps) {
		if (mSportStepCallback != null) {
			mSportStepCallback.onStep(sportSteps);
		}
	}

	@Override
	public void onDestroy() {
		HarwkinLogUtils.getInstance().error("service onDestroy");
		// The receiver and sensor listener are removed before the state is saved, so no later step
		// event changes the counters after they are written.
		this.unregisterReceiver(mReceiver);
		unregisterDetector();
		crashProjectState();

		super.onDestroy();
		unregisterDetector();
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void registerDetector() {
		mSensorManager.registerListener(mStepNotifier, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
	}

	private void unregisterDetector() {
		mSensorManager.unregisterListener(mStepNotifier);
	}

	@Override
	public IBinder onBind(Intent intent) {
		HarwkinLogUtils.getInstance().error(TAG, "[SERVICE] onBind");
		return binder;
	}

	/**
	 * Runs once for each step event. It handles day rollover, counting, periodic saves,
	 * notifications and callbacks, in that order.
	 */
	private IStepListener mStepListener = new IStepListener() {
		public void onStep(int value) {
			HarwkinLogUtils.getInstance().error(
			        TAG,
			        "onStep : value = " + value + ",intTime = "
			                + (System.currentTimeMillis() - mLastStepDayTime));
			long currentStepTime = System.currentTimeMillis();
			// 86400000 ms is 24 hours. Example: a day starting at midnight and a step at 00:05 the
			// next day gives 24 h 5 min, so the day is restarted and all counters are zeroed
			// before this step is added.
			if ((currentStepTime - mLastStepDayTime) >= 86400000L) {
				initDayTimeValue();
				resetValues();
			}
			getStepTime(currentStepTime);
			// During a targeted walk or run, neither the walk nor the run count grows. The step
			// only reaches mSportsTotal below, while logging is active.
			if (isTargetWalkType()) {
				HarwkinLogUtils.getInstance().error(TAG, "isTargetWalkType");
			} else if (isTargetRunType()) {
				HarwkinLogUtils.getInstance().error(TAG, "isTargetRunType");
			} else {
				// The pace comes from the last paceChanged call. For example, 3.5 counts the step
				// as running and 3.2 counts it as walking.
				if(mPace > COMMON_RUN_THRESHOLD){
					mStepRun = mStepRun + value;
				}else{
					mStepWalk = mStepWalk + value;
				}
			}
			int sportState = SharedPreferenceUtil.getLoggingState(getApplicationContext());
			// 1: logging in progress, 3: logging stopped
			if (sportState == 1) {
				// The session row is updated only when the total lands exactly on a multiple of
				// ten. Example: 19 plus 1 gives 20 and writes, while 19 plus 2 gives 21 and does
				// not.
				mSportsTotal += value;
				if (mSportsTotal % 10 == 0) {
					updateSportSteps();
				}
			} else if (sportState == 3) {
				resetTargetSport();
			}
			HarwkinLogUtils.getInstance().error(
			        TAG,
			        "loggingState = " + sportState + ", mSportsTotal = " + mSportsTotal);
			// The same exact-multiple rule decides when to save to both preferences and the
			// database. A total of 0 is excluded, so a freshly reset day saves nothing.
			long totalSteps = mStepWalk + mStepRun + mSportsTotal;
			if ((totalSteps % 10 == 0) && (totalSteps != 0)) {
				crashProjectState();
				save();
			}

			// The notification is shown only when enabled and when no sport is running, and it
			// uses the same sum as getSteps.
			if (SharedPreferenceUtil.isNeedShowStepNotify(getApplicationContext()) && SharedPreferenceUtil.isNotSportRunning(getApplicationContext())) {
				if (isTargetWalkType()) {
					NotifyManager.getInstance(StepService.this).updateStepsNotify(mStepWalk + mSportsTotal + (int) mCurrentDaySportSteps);
				} else {
					NotifyManager.getInstance(StepService.this).updateStepsNotify(mStepWalk + (int) mCurrentDaySportSteps);
				}
			}
			if (isTargetWalkType()) {
				callback(mStepWalk + mSportsTotal + (int) mCurrentDaySportSteps);
			} else {
				callback(mStepWalk + (int) mCurrentDaySportSteps);
			}

			// The session callback gets only mSportsTotal, which is 0 after resetTargetSport.
			sportCallback(mSportsTotal);
			printAllParamsLog();
		}

		public void onStateChanged(int value) {

		}
	};

	/**
	 * The pace is stored before anything else, so both this split and the next onStep
	 * classification use the newest value.
	 */
	private PaceNotifier.Listener mPaceListener = new PaceNotifier.Listener() {
		public void paceChanged(double distance, double calories, float pace) {
			mPace = pace;
			// During a targeted walk or run, distance and calories are not added here.
			if (isTargetWalkType() || isTargetRunType()) {
				// 运动中的距离和热量算在运动里，同onStep
			} else if (mPace > COMMON_RUN_THRESHOLD) {
				mRunDistance += distance;
				mRunCalories += calories;
			} else {
				mWalkDistance += distance;
				mWalkCalories += calories;
			}
			// Clearing the flag after notifying shows the target-heat notice at most once, until
			// something sets the flag again.
			if (TargetUtils.isReachTargetHeat(StepService.this) && SharedPreferenceUtil.needNotifyTargetHeat(StepService.this)) {
				NotifyManager.getInstance(StepService.this).notifyTargetHeatReached();
				SharedPreferenceUtil.setNotifyTargetHeat(StepService.this, false);
			}
		}
	};

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Screen off re-registers the step listener and calls wakeAggressively on the
			// pedometer settings.
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				unregisterDetector();
				registerDetector();
				mPedometerSettings.wakeAggressively();
			} else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
				int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
				// A sync is queued ten seconds after Wi-Fi becomes enabled, but only for a
				// logged-in user.
				if (state == WifiManager.WIFI_STATE_ENABLED) {
					if (SharedPreferenceUtil.isLogin(context)) {
						handler.sendEmptyMessageDelayed(0, TIME_BACK_READ_STEPS_INTERVAL);
					}
				}
			} else if ("com.solnonix.qzsport.LOGGING_STATE_CHANGED".equals(action)) {
				// A missing extra defaults to 3, which is treated as logging stopped.
				int state = intent.getIntExtra("com.solnonix.qzsport.EXTRA_LOGGING_STATE", 3);
				HarwkinLogUtils.getInstance().error(TAG, "LOGGING_STATE_CHANGED_ACTION : loggingState = " + state);
				if (state == 3) {
					// The session steps must be written before resetTargetSport clears
					// mSportsTotal and mSportId. The stored walk steps are then reloaded to
					// include the finished session.
					updateSportSteps();
					mCurrentDaySportSteps = DBManager.getInstance(StepService.this).queryTodayWalkSteps();
					resetTargetSport();
				}
			}
		}
	};

	/**
	 * Message 0 is the only one handled. It syncs now and schedules a repeating sync.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				startSync();
				// 21600000 ms is 6 hours between repeats.
				setRepeatTask("com.solnonix.qzsport.action_start_sync_sport_data", 21600000L);
				break;

			default:
				break;
			}
		}

	};

	public void reloadSettings() {
		mSettings = PreferenceManager.getDefaultSharedPreferences(this);
	}

	/**
	 * Clears the day's in-memory counters. It does not touch mCurrentDaySportSteps, the day start
	 * or the preferences.
	 */
	public void resetValues() {
		HarwkinLogUtils.getInstance().error("resetValues");
		mStepWalk = 0;
		mStepRun = 0;
		mSportsTotal = 0;
		mWalkDistance = 0;
		mRunDistance = 0;
		mLastDistance = 0;
		mStepTime = 0;
		mSpeed = 0;
		mWalkCalories = 0;
		mRunCalories = 0;
		mPace = 0;
	}

	/**
	 * Each call reads the sport row from the database. Sport type 0 means walk here, and
	 * isTargetRunType checks for type 1.
	 */
	private boolean isTargetWalkType() {
		if (mSportId >= 0) {
			SportInfo sportInfo = SportInfo.getSportInfoById(this, mSportId);
			if (sportInfo != null && sportInfo.sportType == 0) {
				return true;
			}
		}
		return false;
	}

	private boolean isTargetRunType() {
		if (mSportId >= 0) {
			SportInfo sportInfo = SportInfo.getSportInfoById(this, mSportId);
			if (sportInfo != null && sportInfo.sportType == 1) {
				return true;
			}
		}
		return false;
	}

	private void printAllParamsLog() {
		HarwkinLogUtils.getInstance().error(
		        TAG,
		        "mStepWalk = " + mStepWalk + ",mTotalWalkSteps:"
		                + (mStepWalk + mSportsTotal + mCurrentDaySportSteps) + ",mSpeed:" + mSpeed
		                + ",mRunDistance is: " + mRunDistance + ",mWalkCalories is: "
		                + mWalkCalories + ",mRunCalories is: " + mRunCalories + ",mPace = " + mPace);
	}

	/**
	 * Setting the id to -1 makes both target checks return false, so later steps are split by pace
	 * again.
	 */
	private void resetTargetSport() {
		mSportsTotal = 0;
		mSportId = -1;
	}

	private void setRepeatTask(String action, long interval) {
		HarwkinLogUtils.getInstance().error(TAG, "setRepeatTask");
		Intent intent = new Intent(action);
		// The same action with request code 0 yields a matching PendingIntent, so cancel removes
		// an earlier schedule before the new one is set.
		PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);// 先取消之前的，防止重复
		// ELAPSED_REALTIME alarms do not wake the device. The first run is one interval from now
		// and later runs are spaced inexactly by the system.
		alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval, interval, pendingIntent);
	}

	private long mSynTime = 0;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY lets the system recreate the service with a null intent, so both the intent
		// and its action are checked.
		if (intent != null && intent.getAction() != null) {
			if (intent.getAction().equals("com.solnonix.qzsport.action_start_sync_sport_data")) {
				// The extra defaults to true. Only a false value, for a user-started sync, shows
				// progress and result notifications.
				isAutoSync = intent.getBooleanExtra("sync_auto", true);
				startSync();
			}else if(intent.getAction().equals("com.solnonix.qzsport.action_start_download_sport_data")){
				startDownloadDatas();
			}else if (intent.getAction().equals("com.solnonix.qzsport.action_start_sync_profile_data")) {
				uploadProfile();
			} else if (intent.getAction().equals("com.solnonix.qzsport.action_down_app_data")) {
				String loadUrl = intent.getStringExtra("apkUrl");
				String fileName = intent.getStringExtra("apkName");
				downloadAPP(loadUrl, fileName);
			}
		}
		// Asks the system to restart the service if it is killed, so counting resumes through
		// onCreate.
		return START_STICKY;
	}

	private void downloadAPP(String loadUrl, String fileName) {
		HarwkinLogUtils.getInstance().error("downloadAPP");
		ApkDownloadUtil downloadUtil = new ApkDownloadUtil(this, loadUrl, fileName);
		downloadUtil.start();
	}

	/**
	 * Uploads nothing if there is no stored user or no network.
	 */
	private void uploadProfile() {
		HarwkinLogUtils.getInstance().error("uploadProfile");
		UserInfo userInfo = DBManager.getInstance(this).findUserInfo();
		if (userInfo != null && NetworkUtil.isNetworkAvailable(this)) {
			NetManager.getInstance(this).doUpdateProfile(userInfo, null, null);

		}
	}
	/**
	 * Fails at once with a notice when offline. Otherwise it runs the upload on a worker thread,
	 * guarded by isSyncingData against overlapping syncs.
	 */
	private void startSync() {
		HarwkinLogUtils.getInstance().error("startSync");
		if (!NetworkUtil.isNetworkAvailable(this)) {
			NotifyManager.getInstance(this).notifyFinishBackup(getString(R.string.notify_msg_backup_failed));
			HarwkinLogUtils.getInstance().error("NetworkUtil is error");
			return;
		}
		// A second request during a sync is dropped. A manual request also shows an "uploading"
		// notice.
		if (isSyncingData) {
			if (!isAutoSync) {
				NotifyManager.getInstance(this).notifyFinishBackup(
				        getString(R.string.notify_msg_backup_uploading));
			}
			HarwkinLogUtils.getInstance().error("isSyncingData is true");
			return;
		} else {
			isSyncingData = true;
		}

		Runnable requestThread = new Runnable() {
			@SuppressLint("CommitPrefEdits")
			public void run() {
				if (!isAutoSync) {
					NotifyManager.getInstance(StepService.this).notifyStartBackup();
				}
				try {
					// The three uploads run one after another, and each runs even if an earlier
					// one returned false.
					boolean isSyncSportData = DBManager.getInstance(StepService.this).uploadSyncSportData(null);
					LogUtil.d("SyncTrace", "isSyncSportData=" + isSyncSportData);
					boolean isSyncStepData = DBManager.getInstance(StepService.this).uploadSyncStepData(null);
					LogUtil.d("SyncTrace", "isSyncStepData="+isSyncStepData);
					boolean isSyncTargetHeats = DBManager.getInstance(StepService.this).uploadTargetHeatsData(null);
					LogUtil.d("SyncTrace", "isSyncTargetHeats="+isSyncTargetHeats);
					// The last-sync time is recorded only when all three uploads report success.
					if (isSyncSportData && isSyncStepData && isSyncTargetHeats) {
						mState.edit().putLong("lastSynTime", System.currentTimeMillis()).commit();
						SharedPreferenceUtil.setLastBackupDataTime(StepService.this, System.currentTimeMillis());
						if (!isAutoSync) {
							NotifyManager.getInstance(StepService.this).getNotificationManager().cancel(NotifyManager.NOTIFY_ID_START_BACKUP);
							NotifyManager.getInstance(StepService.this).notifyFinishBackup(
							        getString(R.string.notify_msg_backup_finsh));
						}
					} else {
						if (!isAutoSync) {
							NotifyManager.getInstance(StepService.this).getNotificationManager().cancel(NotifyManager.NOTIFY_ID_START_BACKUP);
							NotifyManager.getInstance(StepService.this).notifyFinishBackup(
							        getString(R.string.notify_msg_backup_failed));
						}
					}
				} catch (Exception e) {
					// Any exception is treated like a failed sync: it is logged and, for a manual
					// sync, a failure notice is shown.
					Log.e("SyncTrace", "syncError="+e.toString());
					if (!isAutoSync) {
						NotifyManager.getInstance(StepService.this).getNotificationManager().cancel(NotifyManager.NOTIFY_ID_START_BACKUP);
						NotifyManager.getInstance(StepService.this).notifyFinishBackup(
						        getString(R.string.notify_msg_backup_failed));
					}
					e.printStackTrace();
				}
				// For a manual sync, the start notification is cancelled two seconds after the
				// result.
				if (!isAutoSync) {
					try {
						Thread.sleep(2 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					NotifyManager.getInstance(StepService.this).getNotificationManager().cancel(NotifyManager.NOTIFY_ID_START_BACKUP);
				}
				// The flag is cleared on every path after success, failure or an exception, so a
				// later sync can start.
				isSyncingData = false;
			}
		};
		NetThreadManager.getInstance().execute(requestThread);
	}
	
	/**
	 * Downloads server sport, step and target-heat data older than the oldest local sport record,
	 * on a worker thread.
	 */
	private void startDownloadDatas(){
		HarwkinLogUtils.getInstance().error(TAG, "startDownloadDatas");
	    Runnable requestThread = new Runnable() {
	      public void run() {
	    	long end_time = DBManager.getInstance(getApplicationContext()).getOldestSportTime();
	    	// -1 means no local sport record, so everything up to now is requested. Otherwise the
	    	// end is moved back 1 ms: an oldest time of 5000 gives a range of 0 to 4999.
	    	if (end_time == -1) {
				end_time = System.currentTimeMillis();
			}else{
				end_time = end_time - 1;
			}
	        long start_time = 0;
	        DBManager.getInstance(StepService.this).downloadServerSportData(start_time,end_time, null);
	        DBManager.getInstance(StepService.this).downloadServerStepData(start_time, end_time, null);
	        DBManager.getInstance(StepService.this).downloadServerTargetHeatsData(start_time, end_time, null);
	      }
	    };
	    NetThreadManager.getInstance().execute(requestThread);
	  }
	
	/**
	 * Moves the day window to today's midnight and persists it, so the next rollover is measured
	 * from today.
	 */
	private void initDayTimeValue() {
		mLastStepDayTime = DateUtil.getDayStartTimer(System.currentTimeMillis());
		mStateEditor = mState.edit();
		mStateEditor.putLong("daytime", mLastStepDayTime);
		mStateEditor.commit();
	}

	/**
	 * Adds the gap since the previous step to the active time only if it is at most ten seconds.
	 * Example: steps 3000 ms apart add 3000, and a 15000 ms gap adds 0. Either way the last-step
	 * time moves to now.
	 */
	private long getStepTime(long currentTime) {
		long standingTime = 0;
		if ((currentTime - mLastStepTime) > TIME_BACK_READ_STEPS_INTERVAL) {
			standingTime = (currentTime - mLastStepTime);
		}
		mStepTime += currentTime - mLastStepTime - standingTime;
		mLastStepTime = currentTime;
		return mStepTime;
	}

	/**
	 * Writes only one bucket per call, walk (type 0) or run (type 1), chosen by target type or,
	 * with no target, by the current pace.
	 */
	public void save() {
		HarwkinLogUtils.getInstance().error("save");
		if (isTargetWalkType()) {
			StepsInfoDbManage.getInstance(this).updateStepInfo(StepsInfo.generateStepsInfo(this, mStepWalk, mWalkCalories, mWalkDistance, 0));
		} else if (isTargetRunType()) {
			StepsInfoDbManage.getInstance(this).updateStepInfo(StepsInfo.generateStepsInfo(this, mStepRun, mRunCalories, mRunDistance, 1));
		} else {
			if ((mPace) > COMMON_RUN_THRESHOLD) {
				StepsInfoDbManage.getInstance(this).updateStepInfo(StepsInfo.generateStepsInfo(this, mStepRun, mRunCalories, mRunDistance, 1));
			}else{
				StepsInfoDbManage.getInstance(this).updateStepInfo(StepsInfo.generateStepsInfo(this, mStepWalk, mWalkCalories, mWalkDistance, 0));
			}
		}
	}

	/**
	 * After a day boundary it only resets, and today's totals are not written. Otherwise it writes
	 * both the run and walk buckets.
	 */
	public void flush() {
		HarwkinLogUtils.getInstance().error("flush");
		long currentTime = System.currentTimeMillis();
		if ((currentTime - mLastStepDayTime) >= 86400000L) {
			initDayTimeValue();
			resetValues();
		} else {
			StepsInfoDbManage.getInstance(this).updateStepInfo(StepsInfo.generateStepsInfo(this, mStepRun, mRunCalories, mRunDistance, 1));
			StepsInfoDbManage.getInstance(this).updateStepInfo(StepsInfo.generateStepsInfo(this, mStepWalk, mWalkCalories, mWalkDistance, 0));
		}
	}

	/**
	 * Zeroes the counters and clears every key in the step-state preferences, including "daytime"
	 * and "lastSynTime".
	 */
	public void clearAll() {
		HarwkinLogUtils.getInstance().error("clearAll");
		resetValues();
		mState.edit().clear().commit();
	}
}
