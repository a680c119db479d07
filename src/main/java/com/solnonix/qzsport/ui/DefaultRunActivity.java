/*
 * Runs one walking, running or riding session on a map screen, with the type read first from the
 * launching intent's sportType extra and then from the stored sport record. The first completed
 * slide plays a three-stage countdown animation with sounds and then starts logging through
 * mLoggerServiceManager. A later slide pauses; go_tv then resumes and stop_tv ends the session.
 * The logging service reports fixes and elapsed time through a binder callback that only posts
 * messages to handler, so all map drawing and text updates happen on the main thread. On resume,
 * the stored logging state decides whether a running or paused session is redrawn from the
 * database record named by the sport_id preference.
 */
package com.solnonix.qzsport.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.core.CoordinateConvert;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.solnonix.android.sdk.db.DBManager;
import com.solnonix.android.sdk.db.LocationInfo;
import com.solnonix.android.sdk.db.SportInfo;
import com.solnonix.android.sdk.step.Pedometer;
import com.solnonix.android.sdk.type.SportVoiceType;
import com.solnonix.android.sdk.utils.DateUtil;
import com.solnonix.android.sdk.utils.NotifyManager;
import com.solnonix.android.sdk.utils.SharedPreferenceUtil;
import com.solnonix.qzsport.QzSportApplication;
import com.solnonix.qzsport.R;
import com.solnonix.qzsport.constant.Prefs;
import com.solnonix.qzsport.gpstracker.ILocationInfo;
import com.solnonix.qzsport.gpstracker.ILocationUpdatedCallback;
import com.solnonix.qzsport.lsn.DialogCallBack;
import com.solnonix.qzsport.ui.views.HelTextView;
import com.solnonix.qzsport.ui.views.SlideView;

import com.solnonix.qzsport.utils.DialogUtil;
import com.solnonix.android.sdk.utils.LocalUtils;
import com.solnonix.qzsport.utils.LocationUtils;
import com.solnonix.qzsport.utils.TTSHelper;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 定义运动页面
 */
public class DefaultRunActivity extends BaseServiceActivity implements View.OnClickListener{

	private RelativeLayout param_rl;
	private TextView one_tv;
	private TextView two_tv;
	private TextView three_tv;
	private TextView four_tv;
	private HelTextView calc_tv;
	private HelTextView speed_tv;
	private Chronometer time_num_tv;
	private HelTextView distance_tv;
	private TextView stop_tv;
	private HelTextView pace_tv;
	private LinearLayout pause_ll;
	private TextView go_tv;
	private MapView mapView;
	private AMap aMap;
	private UiSettings mUiSettings;
	private ImageView o_iv, t_iv, tw_iv;
	private AnimatorSet o_set, t_set, tw_set;
	/**
	 * Every point drawn this session, oldest first; index 0 gets the start marker and the last
	 * index gets the end marker and the camera. getSportLocation refills it from the database, and
	 * each live fix appends one point.
	 */
	private List<LatLng> tracks;
	private BitmapDescriptor startBitmap, endBitmap;
	private QzSportApplication qzApplication;
	/**类型list索引*/
	private int sportType;
	private SlideView slideView;
	private SportInfo sportInfo;
	/**记录停止的时间*/
	private long recordingTime = 0L;
	/**线条颜色*/
	private int lineColor;
	/** 开始与结束的提示音 */
	public final int START_AUDIO = 0, END_AUDIO = 1;
	/**
	 * One player is reused for both sounds; play() resets it before setting each new data source.
	 */
	private MediaPlayer mediaPlayer;
	/**目标运动类型*/
	private int targetType = 1;
	/**目标运动值*/
	private int value = 50000;
	/**开始点*/
	private LatLng startLocation = null;
	/**
	 * Opened in onCreate and closed in onDestroy; if opening fails they stay null, and play() ends
	 * in its catch block without sound.
	 */
	private AssetFileDescriptor startAfd = null;
	private AssetFileDescriptor endAfd = null;
	/**
	 * Zoom used whenever the camera follows the track. The camera listener keeps it equal to the
	 * user's last zoom, onPause saves it under map_zoom, and onResume reads it back for a running
	 * or paused session.
	 */
	private float mapZoom = 18;
	/**
	 * Holds the polyline drawn by the last LOCATION_UPDATE; it is nulled just before aMap.clear()
	 * removes it from the map.
	 */
	private Polyline line;
	private DBManager dbManager;
	/**
	 * False until the first completed slide; after that, each completed slide pauses instead of
	 * starting again.
	 */
	private boolean isStart=false;
	/**
	 * Called by the logging service off the main thread, so each method forwards its data to
	 * handler instead of touching views.
	 */
	ILocationUpdatedCallback.Stub locationUpdatedCallback = new ILocationUpdatedCallback.Stub() {

		@Override
		public void onSportTargetReached(long sportId) throws RemoteException {
			// Closes the screen as soon as the service reports that the session target was
			// reached.
			finish();
		}

		@Override
		public void onSportTimeUpdated(long sportTime) throws RemoteException {
			Log.i("wxf", "sportTime = " + sportTime);
			// The elapsed time goes to handler as a boxed Long, which the MSG_SPORT_TIME_UPDATE
			// case unboxes.
			Message.obtain(handler, MSG_SPORT_TIME_UPDATE, sportTime).sendToTarget();
		}
		
		@Override
		public void onSportIdUpdated(long sportId) throws RemoteException {
			Log.i("wxf", String.valueOf(sportId));
		}
		
		@Override
		public void onLocationUpdated(ILocationInfo info)
				throws RemoteException {
			if (info != null) {
				Log.i("wxf", "lon = " + info.lon + ",lan = " + info.lan + ",sportTime = " +info.sportTime + ",speed = " + info.speed+",totalDistance = " + info.totalDistance +",totalCal = " + info.totalCal);
				// Remembers only the first fix of a session, taken while nothing has been drawn
				// yet.
				if ((startLocation == null) && (tracks.size() == 0)) {
					startLocation = new LatLng(info.lan, info.lon);
					handler.sendEmptyMessage(START_LOCATION);
				}
				Message msg = handler.obtainMessage();
				msg.what = LOCATION_UPDATE;
				msg.obj = info;
				handler.sendMessage(msg);
			}
		}
	};
	
	/**
	 * Listens for the location_update action registered in onCreate; a missing lat or lng extra
	 * defaults to 0.0. It centres the camera at zoom 18 with 30 degrees of tilt and adds a geo
	 * marker without clearing earlier ones.
	 */
	BroadcastReceiver locationReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			double lat = intent.getDoubleExtra("lat", 0.0);
			double lng = intent.getDoubleExtra("lng", 0.0);
			LatLng latlng = new LatLng(lat, lng);
			aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latlng, 18, 30, 0)));
			aMap.addMarker(new MarkerOptions()
			.anchor(0.5f, 0.5f)
			.position(latlng)
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_geo)));
		}
	};
	/**
	 * Stays -1 until startGPSLogging returns an id or onResume loads a stored sport; the stop
	 * logic and the step display both test it.
	 */
	private long sportId = -1;
	public static final int LOCATION_UPDATE = 8721;
	private static final long DELAY_START_RUN = 3000;
	//Handler
	public static final int TIMER_START = 8722;
	public static final int MSG_START_RUN = 8723;
	public static final int RE_DRAW_LINE = 8724;
	public static final int START_LOCATION = 8720;
	public static final int MSG_SPORT_TIME_UPDATE = 8725;
	public static final int START_ANIM = 8726;
	public static final int END_ANIM = 8727;
	/**
	 * Created on the activity's main thread, so every case below may touch views and the map. The
	 * binder callback, the animators and the lifecycle methods all feed it message codes.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOCATION_UPDATE:
				if (msg.obj != null) {
					ILocationInfo info = (ILocationInfo) msg.obj;
					// The fix is appended first, so the first and last indexes read below already
					// include it.
					tracks.add(new LatLng(info.lan, info.lon));
					switch (sportType) {
					case 0:
						// Walk mode reuses the views: speed_tv shows distance in km (2350 m gives
						// 2.35), pace_tv shows speed in km/h, and distance_tv is left to the step
						// callback.
						speed_tv.setText(String.valueOf(LocalUtils.round(info.totalDistance / 1000F, 2)));
						pace_tv.setText(String.valueOf(LocalUtils.round(info.speed*3.6, 2)));
						calc_tv.setText(String.valueOf(LocalUtils.round(info.totalCal, 2)));
						break;
					case 1:
					case 2:
						distance_tv.setText(String.valueOf(LocalUtils.round(info.totalDistance / 1000F, 2)));
						calc_tv.setText(String.valueOf(LocalUtils.round(info.totalCal, 2)));
						// The factor 3.6 turns metres per second into km/h, so 2.5 gives 9.0.
						speed_tv.setText(String.valueOf(LocalUtils.round(info.speed*3.6, 2)));
						// Pace in minutes per km is 60 divided by km/h, so 10 km/h gives 6.0. A
						// speed of zero shows a pace of 0.
						pace_tv.setText(String.valueOf(LocalUtils.round(info.speed > 0 ? 60.0 / (info.speed*3.6) : 0, 2)));
						break;
					}
				}
				// The whole map is rebuilt on each fix. clear() drops the markers and the old
				// polyline, then the camera moves to the newest point at the saved zoom with 30
				// degrees of tilt, and both markers and a full polyline are added again.
				line = null;
				aMap.clear();
				aMap.animateCamera(CameraUpdateFactory
						.newCameraPosition(new CameraPosition(tracks
								.get(tracks.size() - 1), mapZoom, 30, 0)));
				// Reloads the icons for the current sportType, which onResume may have replaced
				// with the stored record's type.
				decodeBitmap();
				aMap.addMarker(new MarkerOptions()
				.anchor(0.5f, 0.5f)
				.position(tracks.get(0))
				.icon(startBitmap));
				aMap.addMarker(new MarkerOptions()
				.anchor(0.5f, 0.5f)
				.position(tracks.get(tracks.size() - 1))
				.icon(endBitmap));
				PolylineOptions polylineOptions = new PolylineOptions().addAll(tracks).color(lineColor).width(6);
				line = aMap.addPolyline(polylineOptions);
				break;
			case MSG_START_RUN:
				aMap.clear();
				onStartLogging();
				Toast.makeText(DefaultRunActivity.this,  getString(R.string.sport_start), 500).show();
				break;
			case RE_DRAW_LINE:
				// Rebuilds the track and figures from the stored record when the screen returns to
				// a running or paused session.
				getSportLocation();
				break;
			case MSG_SPORT_TIME_UPDATE:
				// Moving the base back by the reported time makes the chronometer show that time:
				// 65000 ms puts the base 65 s in the past, displayed as 00:01:05. recordingTime
				// keeps the resulting negative offset, which onResumeLogging adds back.
				time_num_tv.setBase(SystemClock.elapsedRealtime()-((Long) msg.obj));
				recordingTime = time_num_tv.getBase()-SystemClock.elapsedRealtime();
				// The chronometer only ticks while the service reports state 1; in any other state
				// the display is reset to zero.
				if (mLoggerServiceManager.getGpsLoggingState() == 1) {
					time_num_tv.start();
				} else {
					time_num_tv.setText("00:00:00");
				}
				break;
			case START_ANIM:
				// First step of the countdown. t_set's end starts tw_set, tw_set's end starts
				// o_set, and o_set's end posts END_ANIM. Each set lasts 1000 ms, so logging begins
				// about three seconds after this message.
				aMap.clear();
				//播放开始音频
				play(START_AUDIO);
				t_iv.setVisibility(View.VISIBLE);
				t_set.start();
				break;
			case END_ANIM:
				 // The countdown has finished. Any points already in tracks get their markers
				 // first, then logging starts.
				 addStartLocation();
				onStartLogging();
				break;

			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_default_run);
		// Initial colour only; initRes replaces it with the per-type colour for types 0 to 2.
		lineColor = Color.parseColor("#BC00F7");
		IntentFilter filter = new IntentFilter("com.solnonix.qzsport.location_update");
		registerReceiver(locationReceiver, filter);
		dbManager = DBManager.getInstance(mContext);
		//获取运动类型
		sportType = getIntent().getIntExtra("sportType", 0);
		mapView = (MapView) findViewById(R.id.mapView);
		// MapView needs the activity's lifecycle calls; onResume, onPause, onSaveInstanceState and
		// onDestroy forward them below.
		mapView.onCreate(savedInstanceState);
		tracks = new ArrayList<LatLng>();
		qzApplication = (QzSportApplication) getApplication();
		mediaPlayer = new MediaPlayer();
		try {
			startAfd = getAssets().openFd("audio/dong.mp3");
			endAfd = getAssets().openFd("audio/ding.mp3");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// init must run before initRes and the camera move below, because both use aMap.
		init();
		initRes();
		Location location = LocationUtils.getLastKnownLocation(this);
		if (location != null) {
			// The device's GPS fix is converted to the map's coordinate system. The E6 values are
			// degrees times a million, so multiplying by 1E-6 gives degrees again, e.g. 31230416
			// becomes 31.230416.
			LatLng lastKnown = new LatLng(CoordinateConvert.fromGpsToAMap(location.getLatitude(), location.getLongitude()).getLatitudeE6()*1E-6,
					CoordinateConvert.fromGpsToAMap(location.getLatitude(), location.getLongitude()).getLongitudeE6()*1E-6);
			aMap.animateCamera(CameraUpdateFactory
					.newCameraPosition(new CameraPosition(lastKnown, 18, 30, 0)));
		}
		qzApplication.requestCurrentLocations();
	}

	private void initRes() {
		param_rl = (RelativeLayout) findViewById(R.id.param_rl);
		slideView = (SlideView) findViewById(R.id.sliderView);
		Typeface tf = Typeface.createFromAsset(getAssets(), "font/HelveticaNeueThin.ttf");
		// A completed slide either starts the countdown (the first time) or pauses logging and
		// swaps the slider for the pause bar.
		slideView.setSlideListener(new SlideView.SlideListener() {
			@Override
			public void onDone() {
				if (!isStart) {
					slideView.setSlideText(getResources().getString(R.string.slide_stop));
					slideView.reset();
					isStart = true;
					startRun();
				} else {
					pause_ll.setVisibility(View.VISIBLE);
					slideView.setVisibility(View.GONE);
					slideView.reset();
					onPauseLogging();
				}
				
			}
		});
		one_tv = (TextView) findViewById(R.id.one_tv);
		two_tv = (TextView) findViewById(R.id.two_tv);
		three_tv = (TextView) findViewById(R.id.three_tv);
		four_tv = (TextView) findViewById(R.id.four_tv);
		calc_tv = (HelTextView) findViewById(R.id.calc_tv);
		speed_tv = (HelTextView) findViewById(R.id.speed_tv);
		time_num_tv = (Chronometer) findViewById(R.id.time_num_tv);
		time_num_tv.setTypeface(tf);
		distance_tv = (HelTextView) findViewById(R.id.distance_tv);
		stop_tv = (TextView) findViewById(R.id.stop_tv);
		stop_tv.setOnClickListener(this);
		go_tv = (TextView) findViewById(R.id.go_tv);
		go_tv.setOnClickListener(this);
		pace_tv = (HelTextView) findViewById(R.id.pace_tv);
		pause_ll = (LinearLayout) findViewById(R.id.pause_ll);
		slideView = (SlideView) findViewById(R.id.sliderView);
		time_num_tv.setText("00:00:00");
		// Chronometer text is MM:SS under an hour and H:MM:SS from one to ten hours, so padding
		// keeps a fixed HH:MM:SS: "05:12" becomes "00:05:12" and "1:05:12" becomes "01:05:12".
		time_num_tv.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
			@Override
			public void onChronometerTick(Chronometer chronometer) {
				CharSequence text = chronometer.getText();
				if (text.length() == 5) {
					chronometer.setText("00:"+text);
				} else if (text.length() == 7) {
					chronometer.setText("0"+text);
				}
			}
		});
		o_iv = (ImageView) findViewById(R.id.o_iv);
		tw_iv = (ImageView) findViewById(R.id.tw_iv);
		t_iv = (ImageView) findViewById(R.id.t_iv);
		o_iv.setImageResource(R.drawable.o);
		tw_iv.setImageResource(R.drawable.tw);
		t_iv.setImageResource(R.drawable.t);
		// Each of the three countdown sets scales its image from 0.1 to 2.0 while fading it in
		// over one second; their listeners chain them in the order t_set, tw_set, o_set.
		o_set = new AnimatorSet();
		o_set.playTogether(
				ObjectAnimator.ofFloat(o_iv, "scaleX", 0.1f, 2.0f),
				ObjectAnimator.ofFloat(o_iv, "scaleY", 0.1f, 2.0f),
				ObjectAnimator.ofFloat(o_iv, "alpha", 0.1f, 1.0f)
				);
		o_set.setDuration(1000);
		o_set.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				// Last stage: hides its image, brings back the slider and the figures, plays the
				// end sound, and lets handler start logging.
				o_iv.setVisibility(View.GONE);
				slideView.setVisibility(View.VISIBLE);
				param_rl.setVisibility(View.VISIBLE);
				play(END_AUDIO);
				handler.sendEmptyMessage(END_ANIM);

			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
				
			}
		});
		tw_set = new AnimatorSet();
		tw_set.playTogether(
				ObjectAnimator.ofFloat(tw_iv, "scaleX", 0.1f, 2.0f),
				ObjectAnimator.ofFloat(tw_iv, "scaleY", 0.1f, 2.0f),
				ObjectAnimator.ofFloat(tw_iv, "alpha", 0.1f, 1.0f)
				);
		tw_set.setDuration(1000);
		tw_set.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				play(START_AUDIO);
				o_iv.setVisibility(View.VISIBLE);	
				tw_iv.setVisibility(View.GONE);
				o_set.start();
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
				
			}
		});
		t_set = new AnimatorSet();
		t_set.playTogether(
				ObjectAnimator.ofFloat(t_iv, "scaleX", 0.1f, 2.0f),
				ObjectAnimator.ofFloat(t_iv, "scaleY", 0.1f, 2.0f),
				ObjectAnimator.ofFloat(t_iv, "alpha", 0.1f, 1.0f)
				);
		t_set.setDuration(1000);
		t_set.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				play(START_AUDIO);
				t_iv.setVisibility(View.GONE);	
				tw_iv.setVisibility(View.VISIBLE);
				tw_set.start();
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
				
			}
		});
		// Picks the countdown images, track colour and zeroed figures for each type; walk mode
		// shows "0" in distance_tv because that view holds a step count there. Any other type
		// keeps the images set above and the colour from onCreate.
		switch (sportType) {
		case 0:
			o_iv.setImageResource(R.drawable.o);
			tw_iv.setImageResource(R.drawable.tw);
			t_iv.setImageResource(R.drawable.t);
			lineColor = getResources().getColor(R.color.walk_color);
			distance_tv.setText("0");
			speed_tv.setText("0.00");
			calc_tv.setText("0.00");
			pace_tv.setText("0.00");
			break;
		case 1:
			o_iv.setImageResource(R.drawable.o_blue);
			tw_iv.setImageResource(R.drawable.tw_blue);
			t_iv.setImageResource(R.drawable.t_blue);
			lineColor = getResources().getColor(R.color.run_color);
			distance_tv.setText("0.00");
			speed_tv.setText("0.00");
			calc_tv.setText("0.00");
			pace_tv.setText("0.00");
			break;
		case 2:
			o_iv.setImageResource(R.drawable.o_red);
			tw_iv.setImageResource(R.drawable.tw_red);
			t_iv.setImageResource(R.drawable.t_red);
			lineColor = getResources().getColor(R.color.ride_color);
			distance_tv.setText("0.00");
			speed_tv.setText("0.00");
			calc_tv.setText("0.00");
			pace_tv.setText("0.00");
			break;
		}
		stop_tv.setTextColor(lineColor);
		go_tv.setTextColor(lineColor);
	}

	private void init() {
		// The null check means the map, its settings and the camera listener are set up only once.
		if (aMap == null) {
			aMap = mapView.getMap();
			mUiSettings = aMap.getUiSettings();	
			aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
				
				@Override
				public void onCameraChangeFinish(CameraPosition cameraPosition) {
					// Keeps the user's zoom so the next redraw does not snap back to the default.
					mapZoom = cameraPosition.zoom;
					System.out.println("zoom level is:" + cameraPosition.tilt);
				}
				
				@Override
				public void onCameraChange(CameraPosition cameraPosition) {
				}
			});
			mUiSettings.setZoomControlsEnabled(false);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Registered on each resume and removed in onPause, so no fixes are drawn while the screen
		// is hidden.
		mLoggerServiceManager.registerGPSListener(locationUpdatedCallback);
		mapView.onResume();
		boolean isEnable = LocalUtils.isOpenGPS(this);
		// Without GPS the screen offers the location settings and closes if the user declines;
		// nothing below runs in that case.
		if (!isEnable) {
			DialogUtil.createDialog(this, getString(R.string.open_gps), getString(R.string.gps_str), new DialogCallBack() {
				
				@Override
				public void ok() {
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);  
					startActivityForResult(intent, 0);
				}
				
				@Override
				public void cancel() {
					finish();
				}
			},getString(R.string.gps_ok),getString(R.string.cancel));
		} else {
			// The stored sport record, if any, overrides the intent's type and supplies the id, so
			// a session reopened later keeps its own type.
			sportInfo = SportInfo.getSportInfoById(mContext, PreferenceManager.getDefaultSharedPreferences(this).getLong("sport_id", 0L));
			if (sportInfo != null) {
				sportId = sportInfo.id;
				sportType = sportInfo.sportType;
			}
			// Stored logging state 2 restores the paused layout, and state 1 restores the running
			// layout with the slider set to stop. Both redraw through RE_DRAW_LINE, which handler
			// runs after this method returns.
			if (SharedPreferenceUtil.getLoggingState(this) == 2) {
				param_rl.setVisibility(View.VISIBLE);
				slideView.setVisibility(View.GONE);
				pause_ll.setVisibility(View.VISIBLE);
				slideView.reset();
				handler.sendEmptyMessage(RE_DRAW_LINE);
				mapZoom = SharedPreferenceUtil.getFloat("others", this, "map_zoom");
				decodeBitmap();
			} else if (SharedPreferenceUtil.getLoggingState(this) == 1) {
				mapZoom = SharedPreferenceUtil.getFloat("others", this, "map_zoom");
				TTSHelper.startSpeak(mContext, null, SportVoiceType.BACK_SPORT_UI);
				isStart = true;
				param_rl.setVisibility(View.VISIBLE);
				slideView.setVisibility(View.VISIBLE);
				slideView.setSlideText(getResources().getString(R.string.slide_stop));
				pause_ll.setVisibility(View.GONE);
				slideView.reset();
				handler.sendEmptyMessage(RE_DRAW_LINE);
				decodeBitmap();
			}
			switch (sportType) {
			case 0:
				slideView.setSlideIcon(BitmapFactory.decodeResource(getResources(), R.drawable.slide_walk_icon));
				break;
			case 1:
				slideView.setSlideIcon(BitmapFactory.decodeResource(getResources(), R.drawable.slide_run_icon));
				break;
			case 2:
				slideView.setSlideIcon(BitmapFactory.decodeResource(getResources(), R.drawable.slide_ride_icon));
				break;

			default:
				break;
			}
			// The labels differ per mode because walk mode puts different figures in the same
			// views, as handleMessage shows.
			switch (sportType) {
			case 0:
				one_tv.setText(getResources().getString(R.string.target_step));
				two_tv.setText(getResources().getString(R.string.distance));
				three_tv.setText(getResources().getString(R.string.target_hour_speed));
				four_tv.setText(getResources().getString(R.string.calc));
				break;
			case 1:
			case 2:
				one_tv.setText(getResources().getString(R.string.distance));
				two_tv.setText(getResources().getString(R.string.target_hour_speed));
				three_tv.setText(getResources().getString(R.string.target_p_speed));
				four_tv.setText(getResources().getString(R.string.calc));
				break;
			}
			// In walk mode the pedometer's step count fills distance_tv, but only once a session
			// id exists.
			mPedometer.registerSportStepsCallback(new Pedometer.OnStepListener() {
				@Override
				public void onStep(int step, float speed, float calories, long time, float distance) {
					Log.i("wxf", "step = " + step + ",speed = " + speed + ",calories = " + calories + ",time = " + time + ",distance = " + distance);
					switch (sportType) {
					case 0:
						if (sportId != -1) {
							distance_tv.setText(String.valueOf(step));
						}
						break;

					default:
						break;
					}
				}
			});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Pairs with the registrations made in onResume; the zoom is saved here so onResume can
		// restore it.
		mLoggerServiceManager.removeGPSListener();
		SharedPreferenceUtil.save("others", this, "map_zoom", mapZoom);
		mPedometer.unregisterSportStepsCallback();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// The player and both asset descriptors are released here, and the receiver registered in
		// onCreate is unregistered.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
		}
		try {
			if (startAfd != null) {
				startAfd.close();
			}
			if (endAfd != null) {
				endAfd.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		startAfd = null;
		endAfd = null;
		unregisterReceiver(locationReceiver);
	}

	/**
	 * type selects the asset. Any other value leaves the player without a source, so prepare fails
	 * and the catch prints the error.
	 */
	private void play(int type) {
		try {
			mediaPlayer.reset();
			switch (type) {
			case START_AUDIO:
				mediaPlayer.setDataSource(startAfd.getFileDescriptor(), startAfd.getStartOffset(),startAfd.getLength());
				break;
			case END_AUDIO:
				mediaPlayer.setDataSource(endAfd.getFileDescriptor(), endAfd.getStartOffset(),endAfd.getLength());
				break;
			}
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void startRun() {
		// Hides the controls during the countdown; START_ANIM arrives one second later.
		SharedPreferenceUtil.save("others", mContext, "target_run", false);
		slideView.setVisibility(View.GONE);
		param_rl.setVisibility(View.GONE);
		handler.sendEmptyMessageDelayed(START_ANIM, 1000);
	}
	/**
	 * Starts a new service session and restarts the chronometer from zero. Only a positive id is
	 * handed to the pedometer, and the step notification stays hidden until openStepNotification
	 * runs on stop.
	 */
	public void onStartLogging() {
		SharedPreferenceUtil.setNotSportRunning(this, false);
		TTSHelper.startSpeak(this, null, SportVoiceType.START_SPORTING);
		NotifyManager.getInstance(this).getNotificationManager().cancel(NotifyManager.NOTIFY_ID_STEPS_UPDATE);
		SharedPreferenceUtil.save("others", this, "target_run", false);
		sportId = mLoggerServiceManager.startGPSLogging(sportType, targetType, String.valueOf(value));
		if(sportId > 0) {
			mPedometer.setCurrentSportId(sportId);
		}
		recordingTime = 0;
		time_num_tv.setBase(SystemClock.elapsedRealtime());
		time_num_tv.start();
		Log.i("wxf", "sportId = " + sportId);
	}
	/**
	 * Ends the session in the service and marks that no sport is running; the caller decides what
	 * happens to the stored record.
	 */
	public void onStopLogging() {

		SharedPreferenceUtil.setNotSportRunning(this, true);
		mLoggerServiceManager.stopGPSLogging();
		recordingTime = 0;
		time_num_tv.stop();
		SharedPreferenceUtil.save("others", this, "target_run", true);
	}
	public void onPauseLogging() {
		mLoggerServiceManager.pauseGPSLogging();
		// Keeps elapsed time as a negative offset. Paused after 90 s, base minus now is -90000,
		// and onResumeLogging then sets the base to now minus 90000, so the display continues from
		// 01:30.
		recordingTime = time_num_tv.getBase() - SystemClock.elapsedRealtime();
		time_num_tv.stop();
	}
	public void onResumeLogging() {
		mLoggerServiceManager.resumeGPSLogging();
		time_num_tv.setBase(SystemClock.elapsedRealtime()+recordingTime);
		time_num_tv.start();
	}
	/**
	 * Draws only the markers and moves the camera, not the line; with an empty track it does
	 * nothing.
	 */
	private void addStartLocation() {
		if (tracks.size()>0) {
		decodeBitmap();
		aMap.addMarker(new MarkerOptions()
		.anchor(0.5f, 0.5f)
		.position(tracks.get(0))
		.icon(startBitmap));
		aMap.animateCamera(CameraUpdateFactory
				.newCameraPosition(new CameraPosition(tracks
						.get(tracks.size() - 1), mapZoom, 30, 0)));
		aMap.addMarker(new MarkerOptions()
		.anchor(0.5f, 0.5f)
		.position(tracks.get(tracks.size() - 1))
		.icon(endBitmap));
		}
	}
	/**
	 * Rebuilds tracks from the stored points of the sport_id record and redraws them with that
	 * record's totals. Coordinates are stored as strings, so a non-numeric value makes parseDouble
	 * throw. If no record exists, the map stays cleared.
	 */
	private void getSportLocation() {
		//根据id获取运动信息
		aMap.clear();
		tracks.clear();
		long startId = PreferenceManager.getDefaultSharedPreferences(this).getLong("sport_id", 0L);
		SportInfo sport = SportInfo.getSportInfoById(DefaultRunActivity.this, startId);
		if (sport != null) {
			if (sport.locations != null && sport.locations.size() > 0) {
				for (LocationInfo locationInfo : sport.locations) {
					tracks.add(new LatLng(Double.parseDouble(locationInfo.lan), 
							Double.parseDouble(locationInfo.lon)));
				}
				addStartLocation();
			}
			switch (sportType) {
			case 0:
				speed_tv.setText(String.valueOf(LocalUtils.round(sport.sportDistance / 1000.0, 2)));
				pace_tv.setText(String.valueOf(LocalUtils.round(sport.sportSpeed * 3.6, 2)));
				calc_tv.setText(String.valueOf(LocalUtils.round(sport.sportHeat, 2)));
				break;
			case 1:
			case 2:
				distance_tv.setText(String.valueOf(LocalUtils.round(sport.sportDistance / 1000.0, 2)));
				calc_tv.setText(String.valueOf(LocalUtils.round(sport.sportHeat, 2)));
				speed_tv.setText(String.valueOf(LocalUtils.round(sport.sportSpeed * 3.6, 2)));
				// Pace in minutes per km: 2.5 m/s is 9 km/h, which gives 6.67.
				pace_tv.setText(String.valueOf(LocalUtils.round(sport.sportSpeed > 0 ? 60.0 / (sport.sportSpeed * 3.6) : 0, 2)));
				break;
			}
			PolylineOptions polylineOptions = new PolylineOptions().addAll(tracks).color(lineColor).width(6);
			aMap.addPolyline(polylineOptions);
		}
	}
	/**
	 * Sport types outside 0 to 2 keep whatever icons were loaded before, which may still be null.
	 */
	private void decodeBitmap() {
		switch (sportType) {
		case 0:
			startBitmap = BitmapDescriptorFactory.fromResource(R.drawable.start_location_icon);
			endBitmap = BitmapDescriptorFactory.fromResource(R.drawable.location_end);
			break;
		case 1:
			startBitmap = BitmapDescriptorFactory.fromResource(R.drawable.run_start_icon);
			endBitmap = BitmapDescriptorFactory.fromResource(R.drawable.run_end_icon);
			break;
		case 2:
			startBitmap = BitmapDescriptorFactory.fromResource(R.drawable.ride_start_icon);
			endBitmap = BitmapDescriptorFactory.fromResource(R.drawable.ride_end_icon);
			break;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// After stopping, the count for the stored record decides its fate: zero deletes it, 1 to
		// 5 asks the user whether to keep it, and more than 5 opens GpsAnalysisMapActivity for it.
		case R.id.stop_tv:
			onStopLogging();
			SharedPreferenceUtil.save("others", mContext, "target_run", true);
			// A non-positive id means the service never returned a session id, so there is nothing
			// to keep or delete.
			if (sportId > 0) {
				long count = dbManager.getSportInfoCountById(sportId);
				if (count > 0 && count <= 5) {
					// Confirming keeps the short record and cancelling deletes it; both paths
					// restore the step notification and close the screen.
					DialogUtil.createDialog(this, getString(R.string.gps_title), getString(R.string.gps_msg), new DialogCallBack() {

						@Override
						public void ok() {
							openStepNotification();
							finish();
						}

						@Override
						public void cancel() {
							openStepNotification();
							dbManager.clearInvalidSportInfo(sportId);
							finish();
						}
					},getString(R.string.gps_save_ok),getString(R.string.gps_save_cancel));
				} else if (count > 5) {
					openStepNotification();
					Intent intent = new Intent(mContext, GpsAnalysisMapActivity.class);
					intent.putExtra(Prefs.EXTRA_KEY_SPORT_ID, sportId);
					intent.putExtra("isDefault", true);
					startActivity(intent);
					finish();
				} else {
					dbManager.clearInvalidSportInfo(sportId);
					openStepNotification();
					finish();
				}
			} else {
				openStepNotification();
				finish();
			}
			break;
		case R.id.go_tv:
			// Resumes from the pause bar: the slider comes back set to stop, and the chronometer
			// continues from recordingTime.
			pause_ll.setVisibility(View.GONE);
			slideView.setVisibility(View.VISIBLE);
			slideView.setSlideText(getResources().getString(R.string.slide_stop));
			onResumeLogging();
			break;
		}
		
	}
	private void openStepNotification() {
		// When the notification_step preference is on, restores the daily step notification with
		// today's walk steps, counted from day start to day end. Otherwise it removes the
		// notification that onStartLogging hid.
		boolean isNotifi = SharedPreferenceUtil.getBoolean("others", this, "notification_step");
		Log.d("wxf", "isNotifi="+isNotifi);
		if (isNotifi) {
			long mStepTotal = DBManager.getInstance(mContext).queryCommonWalkSteps(mContext, DateUtil.getDayStartTimer(System.currentTimeMillis()), 
					DateUtil.getDayEndTimer(System.currentTimeMillis()));
			NotifyManager.getInstance(this).updateStepsNotify((int)mStepTotal);
		} else {
			NotifyManager.getInstance(this).getNotificationManager().cancel(NotifyManager.NOTIFY_ID_STEPS_UPDATE);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed: state 3 closes the screen, state 1 pauses exactly as a
		// completed slide does, and state 2 or any other value does nothing. Other keys go to the
		// default handling.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (SharedPreferenceUtil.getLoggingState(this) == 3) {
				finish();
			} else if (SharedPreferenceUtil.getLoggingState(this) == 2){
				//不作操作
			} else if (SharedPreferenceUtil.getLoggingState(this) == 1){
				pause_ll.setVisibility(View.VISIBLE);
				slideView.setVisibility(View.GONE);
				slideView.reset();
				onPauseLogging();
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
