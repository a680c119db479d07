/*
 * Runs one GPS sport session on screen: a short intro animation, then live stats, a map track and
 * progress toward a distance, time or calorie target. The GPS logger service calls
 * locationUpdatedCallback off the UI thread; each callback only posts a message to handler, which
 * appends the point to tracks, refreshes the stat views and redraws markers and polyline. onResume
 * reads the logging state (3 ready, 2 paused, 1 recording) and either starts the intro or rebuilds
 * the screen from the stored SportInfo. Starting runs START_ANIM, then t_set, tw_set and o_set in
 * turn, then END_ANIM and onStartLogging. The slider pauses, go_tv resumes and stop_tv ends the
 * session.
 */
package com.solnonix.qzsport.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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
import com.solnonix.qzsport.gpstracker.GPSLoggerServiceManager;
import com.solnonix.qzsport.gpstracker.ILocationInfo;
import com.solnonix.qzsport.gpstracker.ILocationUpdatedCallback;
import com.solnonix.qzsport.lsn.DialogCallBack;
import com.solnonix.qzsport.ui.views.HelTextView;
import com.solnonix.qzsport.ui.views.SlideView;
import com.solnonix.qzsport.utils.CommonUtil;
import com.solnonix.android.sdk.utils.TargetUtils;
import com.solnonix.qzsport.utils.DialogUtil;
import com.solnonix.android.sdk.utils.LocalUtils;
import com.solnonix.qzsport.utils.LocationUtils;
import com.solnonix.qzsport.utils.TTSHelper;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.tendcloud.tenddata.TCAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * mLoggerServiceManager, mPedometer and mContext are not declared here and come from the
 * superclass; onCreate builds the manager, and onResume and onPause attach and detach the
 * listeners.
 */
public class RunActivity extends BaseServiceActivity implements View.OnClickListener {
	private static final long DELAY_START_RUN = 3000;
	
	/**
	 * Message codes for handler. They only need to differ from each other inside handleMessage.
	 */
	public static final int LOCATION_UPDATE = 8721;
	public static final int START_LOCATION = 8720;
	public static final int TIMER_START = 8722;
	public static final int MSG_START_RUN = 8723;
	public static final int RE_DRAW_LINE = 8724;
	public static final int MSG_SPORT_TIME_UPDATE = 8725;
	public static final int START_ANIM = 8726;
	public static final int END_ANIM = 8727;
	public static final int REFRESH_TIME = 8728;
	
	/**
	 * Selects which of the two opened sound assets play() loads.
	 */
	public final int START_AUDIO = 0;
	public final int END_AUDIO = 1;

	private double lat = 31.2027642031;
	private double lng = 121.586042095;

	private Context context;
	private MapView mapView;
	private AMap aMap;
	private LatLng startLocation = null;
	private TextView stop_tv, go_tv;
	//有参数面板
	private RelativeLayout param_rl;
	private boolean isStart = false;
	private SlideView slideView;
	private LinearLayout pause_ll;
	/**
	 * Elapsed recording time as a negative offset in ms (chronometer base minus now). After 90 s
	 * it is -90000, so onResumeLogging sets base to now - 90000 and the display carries on from
	 * 00:01:30.
	 */
	private long recordingTime = 0;

	/**
	 * Track points in arrival order; index 0 gets the start marker and the last index gets the end
	 * marker. getSportLocation refills the list from the database.
	 */
	private List<LatLng> tracks;
	private Drawable processDrawable, targetDrawable;

	private BitmapDescriptor startBitmap, endBitmap;

	/**
	 * sportType 0 walk, 1 run, 2 ride. targetType 1 distance in metres, 2 time in seconds, 3
	 * calories. value is the target in those units.
	 */
	private int sportType = 0;
	private int targetType = 1;
	private int value = 0;

	private DBManager dbManager;
	private QzSportApplication qzApplication;
	private UiSettings mUiSettings;
	private Polyline line;

	private MediaPlayer mediaPlayer;
	private AssetFileDescriptor startAfd = null,endAfd = null;

	private AnimatorSet o_set,tw_set,t_set;
	private ImageView o_iv,tw_iv,t_iv;

	private int lineColor;
	private Bitmap runBitmap,walkBitmap,rideBitmap;
	private TextView three_tv,one_tv,two_tv,four_tv;
	private TextView target_tv,process_tv;
	private HelTextView calc_tv, speed_tv, distance_tv, pace_tv;
	private Timer mTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTimer = new Timer();
		
		// Default polyline colour; initParam replaces it with the colour for the sport type.
		lineColor = Color.parseColor("#BC00F7");
		setContentView(R.layout.activity_run);
		
		// Unregistered in onDestroy. locationReceiver only acts while tracks is still empty.
		IntentFilter filter = new IntentFilter("com.solnonix.qzsport.location_update");
		registerReceiver(locationReceiver, filter);
		qzApplication = (QzSportApplication) getApplication();
		mediaPlayer = new MediaPlayer();
		// If either asset fails to open, its descriptor stays null and play() swallows the
		// exception for that sound.
		try {
			startAfd = getAssets().openFd("audio/dong.mp3");
			endAfd = getAssets().openFd("audio/ding.mp3");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Must run before the slide listener is attached, because initRes assigns slideView and
		// the other views used below.
		initRes();
		dbManager = DBManager.getInstance(mContext);
		context = this;
		tracks = new ArrayList<LatLng>();
		// The manager only gets the GPS callback in onResume, so updates never arrive before the
		// views exist.
		mLoggerServiceManager = new GPSLoggerServiceManager(this);
		mapView = (MapView) findViewById(R.id.mapView);
		// mapView.onCreate has to come before init(), which calls getMap().
		mapView.onCreate(savedInstanceState);
		
		// A finished slide pauses logging and swaps the slider for the pause/go/stop panel.
		slideView.setSlideListener(new SlideView.SlideListener() {

			@Override
			public void onDone() {
				pause_ll.setVisibility(View.VISIBLE);
				slideView.setVisibility(View.GONE);
				slideView.reset();
				onPauseLogging();
			}
		});
		// aMap is null until init() runs, and the camera move just below needs it.
		init();

		// 设置当前地图显示为当前位置
		Location lk = LocationUtils.getLastKnownLocation(this);
		if (lk != null) {
			// Converts the raw GPS fix into AMap coordinates. The result is in micro-degrees, so
			// ×1E-6 turns it back into degrees (31200000 becomes 31.2).
			LatLng now = new LatLng(CoordinateConvert.fromGpsToAMap(
					lk.getLatitude(), lk.getLongitude()).getLatitudeE6() * 1E-6,
					CoordinateConvert.fromGpsToAMap(lk.getLatitude(),
							lk.getLongitude()).getLongitudeE6() * 1E-6);
			// CameraPosition arguments are target, zoom 18, tilt 30 and bearing 0.
			aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
					now, 18, 30, 0)));
		}
		qzApplication.requestCurrentLocations();
		// Extras are read only here. onNewIntent only replaces what getIntent() returns. Defaults
		// are walk, distance target and value 0.
		Intent intent = getIntent();
		sportType = intent.getIntExtra("sportType", 0);
		targetType = intent.getIntExtra("targetType", 1);
		value = intent.getIntExtra("value", 0);
		initParam();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}
	/**
	 * Applies sportType, targetType and value to the labels, icons and colours. onCreate calls it
	 * with the intent extras, and onResume calls it again with stored SportInfo values.
	 */
	private void initParam() {
		
		switch (targetType) {
		case 1:
			//目标里程，单位：公里
			target_tv.setText(String.format(getResources().getString(R.string.target_all_distance), TargetUtils.splitDot(LocalUtils.round((((float)value)/1000),1))));
			break;
		case 2:
			//目标时长，单位：分钟
			target_tv.setText(String.format(getResources().getString(R.string.target_all_time), value/60));
			isCountTime = true;
			// Only time targets get the one-second timer, so their progress moves even when no
			// location arrives.
			setTimerTask();
			break;
		case 3:
			//目标卡路里，单位：kcal
			target_tv.setText(String.format(getResources().getString(R.string.target_all_cacl), value));
			break;
		default:
			break;
		}
		
		// 运动类型：0 步行，1 跑步，2 骑行
		switch (sportType) {
		case 0:
			one_tv.setText(getResources().getString(R.string.target_step));
			two_tv.setText(getResources().getString(R.string.distance));
			three_tv.setText(getResources().getString(R.string.target_hour_speed));
			four_tv.setText(getResources().getString(R.string.calc));
			break;
		case 2:
		case 1:
			one_tv.setText(getResources().getString(R.string.distance));
			two_tv.setText(getResources().getString(R.string.target_hour_speed));
			three_tv.setText(getResources().getString(R.string.target_p_speed));
			four_tv.setText(getResources().getString(R.string.calc));
			break;
		}
		
		switch (sportType) {
		case 0:
			o_iv.setImageResource(R.drawable.o);
			tw_iv.setImageResource(R.drawable.tw);
			t_iv.setImageResource(R.drawable.t);
			slideView.setSlideIcon(walkBitmap);
			lineColor  = getResources().getColor(R.color.walk_color);
			processDrawable = getResources().getDrawable(R.drawable.walk_sport_process_icon);
			targetDrawable = getResources().getDrawable(R.drawable.walk_sport_target_icon);
			// The walking field holds an integer step count, so it starts at "0" and not "0.00".
			distance_tv.setText("0");
			speed_tv.setText("0.00");
			calc_tv.setText("0.00");
			pace_tv.setText("0.00");
			break;
		case 1:
			o_iv.setImageResource(R.drawable.o_blue);
			tw_iv.setImageResource(R.drawable.tw_blue);
			t_iv.setImageResource(R.drawable.t_blue);
			slideView.setSlideIcon(runBitmap);
			lineColor  = getResources().getColor(R.color.run_color);
			processDrawable = getResources().getDrawable(R.drawable.run_sport_process_icon);
			targetDrawable = getResources().getDrawable(R.drawable.run_sport_target_icon);
			distance_tv.setText("0.00");
			speed_tv.setText("0.00");
			calc_tv.setText("0.00");
			pace_tv.setText("0.00");
			break;
		case 2:
			o_iv.setImageResource(R.drawable.o_red);
			tw_iv.setImageResource(R.drawable.tw_red);
			t_iv.setImageResource(R.drawable.t_red);
			slideView.setSlideIcon(rideBitmap);
			lineColor  = getResources().getColor(R.color.ride_color);
			processDrawable = getResources().getDrawable(R.drawable.ride_sport_process_icon);
			targetDrawable = getResources().getDrawable(R.drawable.ride_sport_target_icon);
			distance_tv.setText("0.00");
			speed_tv.setText("0.00");
			calc_tv.setText("0.00");
			pace_tv.setText("0.00");
			break;
		}
		
		go_tv.setTextColor(lineColor);
		stop_tv.setTextColor(lineColor);
		
		// setCompoundDrawables draws nothing unless bounds are set, so the intrinsic minimum size
		// is applied first.
		processDrawable.setBounds(0, 0, processDrawable.getMinimumWidth(), processDrawable.getMinimumHeight());
		targetDrawable.setBounds(0, 0, targetDrawable.getMinimumWidth(), targetDrawable.getMinimumHeight());
		target_tv.setCompoundDrawables(targetDrawable, null, null, null);
		process_tv.setCompoundDrawables(processDrawable, null, null, null);
	}

	/**
	 * Picks the start and end marker icons that the LOCATION_UPDATE redraw uses for the current
	 * sportType.
	 */
	private void decodeBitmap() {
		switch (sportType) {
		case 0:
			startBitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.start_location_icon);
			endBitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.location_end);
			break;
		case 1:
			startBitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.run_start_icon);
			endBitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.run_end_icon);
			break;
		case 2:
			startBitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.ride_start_icon);
			endBitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.ride_end_icon);
			break;
		}
	}

	private void initRes() {
		param_rl = (RelativeLayout) findViewById(R.id.param_rl);
		runBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.slide_run_icon);
		rideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.slide_ride_icon);
		walkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.slide_walk_icon);
		// The stats panel stays hidden until the intro finishes or onResume restores a paused or
		// recording session.
		param_rl.setVisibility(View.GONE);
		o_iv = (ImageView) findViewById(R.id.o_iv);
		tw_iv = (ImageView) findViewById(R.id.tw_iv);
		t_iv = (ImageView) findViewById(R.id.t_iv);
		o_iv.setImageResource(R.drawable.o);
		tw_iv.setImageResource(R.drawable.tw);
		t_iv.setImageResource(R.drawable.t);
		// Each of the three sets scales its image from 0.1 to 2 and fades it in over 1000 ms.
		// Their end listeners chain t_set to tw_set to o_set.
		o_set = new AnimatorSet();
		o_set.playTogether(
				ObjectAnimator.ofFloat(o_iv, "scaleX",0.1f,2f),
				ObjectAnimator.ofFloat(o_iv, "scaleY",0.1f,2f),
				ObjectAnimator.ofFloat(o_iv, "alpha",0.1f,1f)
				);
		o_set.setDuration(1000);
		o_set.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// Final stage: show the slider and stats, play the end sound and post END_ANIM,
				// which starts logging on the handler.
				o_iv.setVisibility(View.GONE);
				slideView.setVisibility(View.VISIBLE);
				param_rl.setVisibility(View.VISIBLE);
				play(END_AUDIO);
				handler.sendEmptyMessage(END_ANIM);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
		tw_set = new AnimatorSet();
		tw_set.playTogether(
				ObjectAnimator.ofFloat(tw_iv, "scaleX",0.1f,2f),
				ObjectAnimator.ofFloat(tw_iv, "scaleY",0.1f,2f),
				ObjectAnimator.ofFloat(tw_iv, "alpha",0.1f,1f)
				);
		tw_set.setDuration(1000);
		tw_set.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// The start sound plays once per stage: START_ANIM, the end of t_set and the end
				// of tw_set.
				play(START_AUDIO);
				o_iv.setVisibility(View.VISIBLE);
				tw_iv.setVisibility(View.GONE);
				o_set.start();
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
		t_set = new AnimatorSet();
		t_set.playTogether(
				ObjectAnimator.ofFloat(t_iv, "scaleX",0.1f,2f),
				ObjectAnimator.ofFloat(t_iv, "scaleY",0.1f,2f),
				ObjectAnimator.ofFloat(t_iv, "alpha",0.1f,1f)
				);
		t_set.setDuration(1000);
		t_set.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				play(START_AUDIO);
				t_iv.setVisibility(View.GONE);
				tw_iv.setVisibility(View.VISIBLE);
				tw_set.start();
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
		
		target_tv = (TextView) findViewById(R.id.target_tv);
		process_tv = (TextView) findViewById(R.id.process_tv);
		one_tv = (TextView) findViewById(R.id.one_tv);
		two_tv = (TextView) findViewById(R.id.two_tv);
		three_tv = (TextView) findViewById(R.id.three_tv);
		four_tv = (TextView) findViewById(R.id.four_tv);
		
		// Placeholder values until initParam fills the real target and progress.
		target_tv.setText(String.format(getResources().getString(R.string.target_all_distance), 0));
		process_tv.setText(String.format(getResources().getString(R.string.target_total_process), "0%"));
		Typeface tf=Typeface.createFromAsset(getAssets(), "font/HelveticaNeueThin.ttf");
		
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
		slideView.setVisibility(View.GONE);
		time_num_tv.setText("00:00:00");
		// Chronometer shows "MM:SS" (5 chars) under an hour and "H:MM:SS" (7 chars) below ten
		// hours. This pads both to HH:MM:SS, so "05:07" becomes "00:05:07" and "1:02:03" becomes
		// "01:02:03". CommonUtil.timeToMin later parses this text.
		time_num_tv.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

			@Override
			public void onChronometerTick(Chronometer chronometer) {
				CharSequence chars = chronometer.getText();
				
				if(chars.length()==5){
					chronometer.setText("00:"+chars);
				}else if(chars.length()==7){
					chronometer.setText("0"+chars);
				}
			}
		});
	}
	/**
	 * Fetches the map once. The camera listener keeps mapZoom at the user's zoom, so later redraws
	 * reuse it and onPause can save it.
	 */
	private void init() {
		if (aMap == null) {
			aMap = mapView.getMap();
			mUiSettings = aMap.getUiSettings();
			aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
				
				@Override
				public void onCameraChangeFinish(CameraPosition cameraPosition) {
					mapZoom = cameraPosition.zoom;
					System.out.println("zoom level is:"+cameraPosition.tilt);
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
		// Attached on every resume and removed in onPause, so updates only reach the screen while
		// it is in front.
		mLoggerServiceManager.registerGPSListener(locationUpdatedCallback);
		mapView.onResume();
		boolean isOpen = LocalUtils.isOpenGPS(this);
		if(!isOpen){
			// With GPS off, OK opens the system location settings and Cancel closes the screen.
			// Nothing is restored until a later resume finds GPS on.
			DialogUtil.createDialog(this, getString(R.string.open_gps),
					getString(R.string.gps_str), new DialogCallBack() {
						@Override
						public void ok() {
							Intent callGPSSettingIntent = new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivityForResult(callGPSSettingIntent, 0);
						}

						@Override
						public void cancel() {
							finish();
						}
					}, getString(R.string.gps_ok),
					getString(R.string.cancel));

		}else{
			
			mLoggerServiceManager.getTrackedTime();
			// The current session id comes from default preferences under "sport_id", 0 when
			// absent.
			sportInfo = SportInfo.getSportInfoById(mContext,PreferenceManager
					.getDefaultSharedPreferences(this).getLong(
							"sport_id", 0));
			
			// 记录状态：3 准备开始，2 已暂停，1 记录中
			if (SharedPreferenceUtil.getLoggingState(this) == 3) {
				// Ready state: startRun only queues the intro. Logging begins when the last
				// animation stage ends.
				startRun();
			} else if (SharedPreferenceUtil.getLoggingState(this) == 2) {
				// Paused state: show the pause panel and rebuild the track and stats from the
				// database.
				param_rl.setVisibility(View.VISIBLE);
				slideView.setVisibility(View.GONE);
				pause_ll.setVisibility(View.VISIBLE);
				slideView.reset();
				
				handler.sendEmptyMessage(RE_DRAW_LINE);
				// Restores the zoom that onPause saved.
				mapZoom = SharedPreferenceUtil.getFloat("others", this, "map_zoom");
				if(sportInfo != null){
					sportId = sportInfo.id;
					sportType = sportInfo.sportType;
					targetType = sportInfo.detailType;
					// targetValue is stored as text; Integer.parseInt throws if it is not a whole
					// number.
					value = Integer.parseInt(sportInfo.targetValue);
					initParam();
					decodeBitmap();
				}
			} else if (SharedPreferenceUtil.getLoggingState(this) == 1) {
				// Recording state: announce the return by voice, show the slider and redraw what
				// was logged so far.
				TTSHelper.startSpeak(mContext, null, SportVoiceType.BACK_SPORT_UI);
				mapZoom = SharedPreferenceUtil.getFloat("others", this, "map_zoom");
				param_rl.setVisibility(View.VISIBLE);
				slideView.setVisibility(View.VISIBLE);
				pause_ll.setVisibility(View.GONE);
				slideView.reset();
				
				handler.sendEmptyMessage(RE_DRAW_LINE);
				if(sportInfo != null){
					sportId = sportInfo.id;
					sportType = sportInfo.sportType;
					targetType = sportInfo.detailType;
					value = Integer.parseInt(sportInfo.targetValue);
					initParam();
					decodeBitmap();
				}
			}
			// Steps only reach the screen for walking, and only once sportId is set. It is -1
			// until onStartLogging or a restored SportInfo assigns it.
			mPedometer.registerSportStepsCallback(new Pedometer.OnStepListener() {
				@Override
				public void onStep(int step, float speed, float calories, long time, float distance) {
					Log.i("wxf", "sport=    step = " + step + ",speed = " + speed);
					switch (sportType) {
					case 0:
						if(sportId != -1){
							distance_tv.setText(step+"");
						}
						break;
					default:
						break;
					}
				}
			});
		}

	}
	
	/**
	 * The intro starts one second after the screen is ready.
	 */
	private void startRun(){
		handler.sendEmptyMessageDelayed(START_ANIM, 1000);
	}
	
	/**
	 * Posts REFRESH_TIME at once and then every 1000 ms until onDestroy cancels mTimer. It is only
	 * scheduled for a time target (targetType 2).
	 */
	private void setTimerTask(){
		if(mTimer == null) {
			mTimer = new Timer();
		}
		mTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// Runs on the Timer thread, so it only posts REFRESH_TIME for the UI thread to
				// handle.
				Message msg = handler.obtainMessage();  
                msg.what = REFRESH_TIME;  
                handler.sendMessage(msg); 
			}
		}, 0, 1000);
	} 
	
	
	private boolean isCountTime = false;
	/**
	 * Created during activity construction on the main thread, so every case below runs on the UI
	 * thread no matter which thread posted the message.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Stays 0 if targetType matches no case, which shows as 0% progress.
			double rate = 0.0;
			String timeText;
			switch (msg.what) {
			case LOCATION_UPDATE:
				if(msg.obj != null){
					ILocationInfo info = (ILocationInfo)msg.obj;
					// The service reports latitude in info.lan and longitude in info.lon.
					LatLng latlng = new LatLng(info.lan, info.lon);
					tracks.add(latlng);
					isCountTime = false;
					//刷新界面数据
					switch (sportType) {
					case 0:
						// Walking layout: km travelled goes to speed_tv and km/h to pace_tv.
						speed_tv.setText(LocalUtils.round((info.totalDistance / 1000.0F),2)+"");
						pace_tv.setText(LocalUtils.round(info.speed*3.6, 2)+"");
						calc_tv.setText(LocalUtils.round(info.totalCal, 2)+"");
						break;
					case 1:
					case 2:
						distance_tv.setText(LocalUtils.round((info.totalDistance / 1000.0F),2)+"");
						calc_tv.setText(LocalUtils.round(info.totalCal, 2)+"");
						// m/s × 3.6 gives km/h: 2.5 m/s shows 9.0.
						speed_tv.setText(LocalUtils.round(info.speed*3.6, 2)+"");
						//配速
						double ave = 0;
						if(info.speed > 0){
							// Pace in minutes per km is 60 / km/h: 9 km/h gives 6.67. It stays 0
							// when standing still.
							ave = 60 / (info.speed*3.6);
						}
						pace_tv.setText(LocalUtils.round(ave, 2)+"");
						break;
					}
					// 目标类型：1 里程，2 时长，3 卡路里
					switch (targetType) {
					case 1:
						// Distance progress: 2500 m toward a 5000 m target gives 0.5, shown as
						// 50.0%.
						rate = (info.totalDistance/value);
						break;
					case 2:
						timeText = time_num_tv.getText().toString();
						// Time progress is elapsed seconds over target seconds: "00:15:00" is 15
						// min, ×60 gives 900, and 900/1800 gives 0.5.
						rate = CommonUtil.timeToMin(timeText)*60/Double.valueOf(value+"");
						break;
					case 3:
						rate = (info.totalCal/value);
						break;
					}
					// Progress is capped at 100% once the target is passed.
					if(rate >= 1){
						rate = 1;
					}
					process_tv.setText(String.format(getResources().getString(R.string.target_total_process), TargetUtils.splitDot(LocalUtils.round(rate*100, 1)))+"%");
					if (aMap != null) {
						// Each fix redraws the whole map: clear it, follow the latest point at the
						// saved zoom, then add both markers and a polyline over all of tracks. The
						// work grows with track length.
						aMap.clear();
						aMap.animateCamera(CameraUpdateFactory
								.newCameraPosition(new CameraPosition(tracks.get(tracks.size() - 1),
										mapZoom, 30, 0)));
						line = null;
						decodeBitmap();
						//加入起点
						aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
								.position(tracks.get(0))
								.icon(startBitmap));
						
						//加入终点
						aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
								.position(tracks.get(tracks.size() - 1))
								.icon(endBitmap));
						//加入折线图
						PolylineOptions polylineOptions = new PolylineOptions()
						.addAll(tracks).color(lineColor).width(6);
						line = aMap.addPolyline(polylineOptions);
					}
				}
				break;
			case MSG_START_RUN:
				onStartLogging();
				Toast.makeText(RunActivity.this, "开始运动",500).show();
				break;
			case RE_DRAW_LINE:
				getSportLocation();
				break;
			case MSG_SPORT_TIME_UPDATE:
				// sportTime is elapsed ms from the service. Setting base to now - sportTime makes
				// the chronometer show that time: 60000 gives 00:01:00 and recordingTime -60000.
				// It only ticks while the service reports state 1.
				time_num_tv.setBase(SystemClock.elapsedRealtime()-(long)msg.obj);
				recordingTime = time_num_tv.getBase() - SystemClock.elapsedRealtime();
				if (mLoggerServiceManager.getGpsLoggingState() == 1) {
					time_num_tv.start();
				}else{
					time_num_tv.setText("00:00:00");
				}
				break;
			case START_ANIM:
				// Clears the first-fix marker from locationReceiver before the intro begins.
				aMap.clear();
				play(START_AUDIO);
				t_iv.setVisibility(View.VISIBLE);
				t_set.start();
				break;
			case END_ANIM:
				// Posted by the o_set end listener and the last step of the intro.
				onStartLogging();
				break;
			case REFRESH_TIME:
				// Timer-driven time progress: "00:10:00" against value 1200 gives 600/1200 = 0.5,
				// capped at 1.
				timeText = time_num_tv.getText().toString();
				double rate2 = CommonUtil.timeToMin(timeText)*60/Double.parseDouble(value+"");
				if(rate2 >= 1){
					rate2 = 1;
				}
				process_tv.setText(String.format(getResources().getString(R.string.target_total_process), TargetUtils.splitDot(LocalUtils.round(rate2*100, 1)))+"%");
			default:
				break;
			}

		}
	};

	/**
	 * Handles only the first broadcast fix while no track exists. It becomes tracks[0], centres
	 * the map at zoom 18 and marks it, so it later gets the start marker.
	 */
	BroadcastReceiver locationReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (tracks.size() == 0) {
				double lat = intent.getDoubleExtra("lat", 0);
				double lng = intent.getDoubleExtra("lng", 0);
				LatLng current = new LatLng(lat, lng);
				tracks.add(current);
				aMap.animateCamera(CameraUpdateFactory
						.newCameraPosition(new CameraPosition(current, 18, 30, 0)));
				aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
						.position(current)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_geo)));
			}

		}
	};

	private Chronometer time_num_tv;
	private int count = 0;
	/**
	 * The service may call these methods off the UI thread, so they only log and post messages to
	 * handler.
	 */
	ILocationUpdatedCallback.Stub locationUpdatedCallback = new ILocationUpdatedCallback.Stub() {

		@Override
		public void onSportIdUpdated(long sportId) throws RemoteException {
			Log.i("wxf", String.valueOf(sportId));
		}

		@Override
		public void onLocationUpdated(ILocationInfo info)
				throws RemoteException { 
			if(info != null){
				Log.i("wxf", "lon = " + info.lon + ",lan = " + info.lan + ",sportTime = "
						+ info.sportTime + ",speed = " + info.speed + ",totalDistance = "
						+ info.totalDistance + ",totalCal = " + info.totalCal);
				// Records the first reported point only when no earlier point is in tracks.
				if(startLocation == null){
					if (tracks.size() == 0){
						startLocation = new LatLng( info.lan,  info.lon);
						handler.sendEmptyMessage(START_LOCATION);
					}
				}
				Message msg = handler.obtainMessage();
				msg.what = LOCATION_UPDATE;
				msg.obj = info;
				handler.sendMessage(msg);
			}
		}



		@Override
		public void onSportTimeUpdated(long sportTime) throws RemoteException {
			Log.i("wxf", "sportTime = " + sportTime);
			// The value is boxed as a Long; MSG_SPORT_TIME_UPDATE unboxes it with a (long) cast.
			Message.obtain(handler, MSG_SPORT_TIME_UPDATE, Long.valueOf(sportTime)).sendToTarget();
		}

		@Override
		public void onSportTargetReached(long sportId) throws RemoteException {
			// Reaching the target closes the screen directly without going through stopRun.
			finish();
		}
	};

	/**
	 * reset() puts the single player back to idle so a new data source can be set for each sound.
	 * prepare() is synchronous. Any failure, including a null descriptor, is logged and the sound
	 * is skipped.
	 */
	private void play(int type) {
		try {
			mediaPlayer.reset();
			switch (type) {
			case START_AUDIO:
				mediaPlayer.setDataSource(startAfd.getFileDescriptor(), startAfd.getStartOffset(), startAfd.getLength());
				break;
			case END_AUDIO:
				mediaPlayer.setDataSource(endAfd.getFileDescriptor(), endAfd.getStartOffset(), endAfd.getLength());
				break;
			}
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		mLoggerServiceManager.removeGPSListener();
		// Saved so that onResume in the paused or recording state can restore the same zoom.
		SharedPreferenceUtil.save("others", this, "map_zoom", mapZoom);
		mPedometer.unregisterSportStepsCallback();
	}

	private float mapZoom = 18;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * The slide bitmaps are recycled only after the view tree is torn down, the sound assets are
	 * closed, and the receiver from onCreate is unregistered.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		if(mediaPlayer != null){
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
		// Stops further REFRESH_TIME posts. Nulling the field lets setTimerTask build a fresh
		// Timer.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if(!rideBitmap.isRecycled()){
			rideBitmap.recycle();
		}
		if(!runBitmap.isRecycled()){
			runBitmap.recycle();
		}
		if(!walkBitmap.isRecycled()){
			walkBitmap.recycle();
		}
		processDrawable = null;
		targetDrawable = null;
		unregisterReceiver(locationReceiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.stop_tv:
			stopRun();
			break;
		case R.id.go_tv:
			// Resume shows the slider again so the next slide can pause.
			pause_ll.setVisibility(View.GONE);
			slideView.setVisibility(View.VISIBLE);
			onResumeLogging();
			break;
		}
	}

	private SportInfo sportInfo;
	/**
	 * Ends the session: marks no sport running, stops GPS logging and refreshes the step
	 * notification. With a positive sportId, the count from getSportInfoCountById decides the
	 * outcome: 1–5 asks whether to keep or discard, above 5 opens GpsAnalysisMapActivity, and 0 or
	 * less discards the record. Every path ends with finish().
	 */
	private void stopRun() {
		SharedPreferenceUtil.setNotSportRunning(this,true);
		onStopLogging();
		// Today's walk steps are counted from the start of the day to its end.
		long mStepTotal = DBManager.getInstance(mContext).queryCommonWalkSteps(mContext,DateUtil.getDayStartTimer(System.currentTimeMillis()), DateUtil.getDayEndTimer(System.currentTimeMillis()));
		NotifyManager.getInstance(this).updateStepsNotify((int)mStepTotal);
		if(sportId > 0){
			long count = dbManager.getSportInfoCountById(sportId);
			if(count > 0 && count <= 5){
				DialogUtil.createDialog(this, getString(R.string.gps_title),
					getString(R.string.gps_msg), new DialogCallBack() {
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
					}, getString(R.string.gps_save_ok),
					getString(R.string.gps_save_cancel));
			}else if(count > 5){
				openStepNotification();
				Intent intent = new Intent(mContext,GpsAnalysisMapActivity.class);
				intent.putExtra(Prefs.EXTRA_KEY_SPORT_ID, sportId);
				startActivity(intent);
				finish();
			}else{
				dbManager.clearInvalidSportInfo(sportId);
				openStepNotification();
				finish();
			}
		}else{
			openStepNotification();
			finish();
		}
	}

	private void openStepNotification() {
		// The "notification_step" preference decides whether the step notification is refreshed
		// with today's total or removed.
		boolean isNotifi = SharedPreferenceUtil.getBoolean("others", this, "notification_step");
		Log.d("wxf","isNotifi="+isNotifi);
		if(isNotifi){
			long  mStepTotal = DBManager.getInstance(mContext).queryCommonWalkSteps(mContext,DateUtil.getDayStartTimer(System.currentTimeMillis()), DateUtil.getDayEndTimer(System.currentTimeMillis()));
			NotifyManager.getInstance(this).updateStepsNotify((int)mStepTotal);
		}else{
			NotifyManager.getInstance(this).getNotificationManager().cancel(NotifyManager.NOTIFY_ID_STEPS_UPDATE);
		}
	}

	private long sportId = -1;
	public void onStartLogging() {
		SharedPreferenceUtil.setNotSportRunning(this,false);
		// The step notification is hidden while a sport is running; stopRun brings it back.
		NotifyManager.getInstance(this).getNotificationManager().cancel(NotifyManager.NOTIFY_ID_STEPS_UPDATE);
		TCAgent.onEvent(this, "sport_detail", "ts_start_sport");
		TTSHelper.startSpeak(this, null, SportVoiceType.START_SPORTING);
		// The service returns the new session id. Only a positive id is handed to the pedometer.
		sportId = mLoggerServiceManager.startGPSLogging(sportType,targetType,value+"");
		Log.e("wxf","onStartLogging=  sportType="+sportType+",targetType="+targetType);
		if(sportId > 0){
			mPedometer.setCurrentSportId(sportId);
		}
		recordingTime = 0;
		// A base of now makes the chronometer start from 00:00:00.
		time_num_tv.setBase(SystemClock.elapsedRealtime());
		time_num_tv.start();
		Log.i("wxf", "sportId = " + sportId);
	}

	public void onStopLogging() {
		TCAgent.onEvent(this, "sport_detail", "ts_stop_sport");
		SharedPreferenceUtil.setNotSportRunning(this,true);
		mLoggerServiceManager.stopGPSLogging();
		recordingTime = 0;
		time_num_tv.stop();
	}

	public void onPauseLogging() {
		TCAgent.onEvent(this, "sport_detail", "ts_pause_sport");
		mLoggerServiceManager.pauseGPSLogging();
		// Stores elapsed time as a negative number so onResumeLogging can add it back to a new
		// base.
		recordingTime = time_num_tv.getBase() - SystemClock.elapsedRealtime();
		time_num_tv.stop();
	}
	
	public void onResumeLogging(){
		TCAgent.onEvent(this, "sport_detail", "ts_resume_sport");
		mLoggerServiceManager.resumeGPSLogging();
		// Base = now + recordingTime, for example now - 90000, so the display resumes at the
		// paused time.
		time_num_tv.setBase(SystemClock.elapsedRealtime()+recordingTime);
		time_num_tv.start();
	}

	/**
	 * Adds the start and end markers and follows the last point. This path uses the
	 * start_location_icon and location_end resources whatever the sport type.
	 */
	private void addStartLocation() {
		if(tracks.size() > 0){
			decodeBitmap();
			//加入起点
			aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
					.position(tracks.get(0))
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.start_location_icon)));
			
			aMap.animateCamera(CameraUpdateFactory
					.newCameraPosition(new CameraPosition(tracks.get(tracks.size() - 1),
							mapZoom, 30, 0)));
			//加入终点
			aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
					.position(tracks.get(tracks.size() - 1))
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_end)));
		}
	}

	private void getSportLocation() {
		aMap.clear();
		tracks.clear();
		// This local sportId hides the field; the session to redraw is always the one saved under
		// "sport_id".
		long sportId = PreferenceManager
				.getDefaultSharedPreferences(this).getLong(
						"sport_id",0);
		SportInfo sportInfo = SportInfo.getSportInfoById(this,sportId);
		if(sportInfo != null){
			if(sportInfo.detailType == 2){
				String timeText = time_num_tv.getText().toString();
				// Time targets recompute progress from the chronometer text in the same way as
				// REFRESH_TIME.
				double rate2 = CommonUtil.timeToMin(timeText)*60/Double.parseDouble(value+"");
				process_tv.setText(String.format(getResources().getString(R.string.target_total_process), TargetUtils.splitDot(LocalUtils.round(rate2*100, 1)))+"%");
			}
			if(sportInfo.locations != null && sportInfo.locations.size() > 0){
				for (LocationInfo info : sportInfo.locations) {
					// Stored coordinates are strings; Double.parseDouble throws on malformed text.
					tracks.add(new LatLng(Double.parseDouble(info.lan), Double.parseDouble(info.lon)));
				}
				addStartLocation();
				PolylineOptions polylineOptions = new PolylineOptions()
				.addAll(tracks).color(lineColor).width(6);
				aMap.addPolyline(polylineOptions);
			}
			// Uses the same walk versus run/ride layout as LOCATION_UPDATE, but with totals stored
			// in SportInfo.
			switch (sportType) {
			case 0:
				speed_tv.setText(LocalUtils.round(sportInfo.sportDistance/1000.0, 2)+"");
				pace_tv.setText(LocalUtils.round(sportInfo.sportSpeed*3.6, 2) + "");
				calc_tv.setText(LocalUtils.round(sportInfo.sportHeat, 2)+"");
				break;
			case 1:
			case 2:
				distance_tv.setText(LocalUtils.round((sportInfo.sportDistance / 1000.0),2)+"");
				calc_tv.setText(LocalUtils.round(sportInfo.sportHeat, 2)+"");
				speed_tv.setText(LocalUtils.round(sportInfo.sportSpeed*3.6, 2)+"");
				//配速
				double ave = 0;
				if(sportInfo.sportSpeed > 0){
					ave = 60 / (sportInfo.sportSpeed*3.6);
				}
				pace_tv.setText(LocalUtils.round(ave, 2)+"");
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(SharedPreferenceUtil.getLoggingState(RunActivity.this) == 3){
			}else if(SharedPreferenceUtil.getLoggingState(RunActivity.this) == 2){
			}else if(SharedPreferenceUtil.getLoggingState(RunActivity.this) == 1){
				pause_ll.setVisibility(View.VISIBLE);
				slideView.setVisibility(View.GONE);
				slideView.reset();
				onPauseLogging();
			}
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
