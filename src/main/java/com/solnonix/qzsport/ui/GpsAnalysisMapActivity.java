/*
 * Shows a finished sport session's GPS route on an AMap map with goal progress and summary
 * figures, and shares a watermarked screenshot of it to WeChat chat, WeChat Moments, QQ or Weibo.
 * onCreate finds the views and wires the share menu, then init loads the SportInfo on a background
 * thread and posts OBTAIN_SUCCESS, so handler runs updateViews on the main thread. updateViews
 * fills the labels, draws the route and captures the stats panel into paramBitmap. A share tap
 * sets type and asks for a map screenshot; onMapScreenShot stamps paramBitmap onto it, saves the
 * file and posts CROP_SUCCESS, after which share() dispatches by type.
 */
package com.solnonix.qzsport.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.solnonix.android.sdk.DirConstants;
import com.solnonix.android.sdk.db.LocationInfo;
import com.solnonix.android.sdk.db.SportInfo;
import com.solnonix.qzsport.R;
import com.solnonix.qzsport.constant.Prefs;
import com.solnonix.qzsport.ui.views.HelTextView;
import com.solnonix.qzsport.utils.CommonUtil;
import com.solnonix.android.sdk.utils.TargetUtils;
import com.solnonix.qzsport.utils.DateUtil;
import com.solnonix.qzsport.utils.FileUtil;
import com.solnonix.android.sdk.utils.LocalUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import main.java.com.pajk.sns.qq.QQController;
import main.java.com.pajk.sns.weibo.AccessTokenKeeper;

public class GpsAnalysisMapActivity extends BaseActivity implements View.OnClickListener, AMap.OnMapScreenShotListener, IWeiboHandler.Response{

private MapView mapView;
private AMap aMap;
private UiSettings mUiSettings;
private TextView one_tv;
private TextView target_tv;
private TextView process_tv;
private TextView two_tv;
private TextView three_tv;
private TextView four_tv;
private ImageView back_iv;
private ImageView right_iv;
private Button cancel_btn;
private ImageView wechat_iv;
private ImageView qq_iv;
private ImageView circle_iv;
private ImageView sina_iv;
private PopupWindow menuWindow;
private HelTextView time_num_tv;
private HelTextView distance_tv;
private HelTextView speed_tv;
private HelTextView calc_tv;
private HelTextView pace_tv;
private TextView time_lab_tv;
/**
 * Marker icons for the first and last route points, chosen by sport type in decodeBitmap before
 * the route is drawn.
 */
private BitmapDescriptor startBitmap;
private BitmapDescriptor endBitmap;
private RelativeLayout param_rl;
private RelativeLayout main_rl;
/**
 * Drawing cache of main_rl, captured at the end of updateViews; it is the watermark pasted onto
 * every map screenshot and is recycled in onDestroy.
 */
private Bitmap paramBitmap;
/**
 * Most recent composed screenshot, replaced on each share; WeChat sends its bytes directly, while
 * QQ and Weibo use the saved copy at filePath.
 */
private Bitmap newBitmap;
private ImageView trans_iv;
/**
 * Message codes for handler: CROP_SUCCESS follows a saved screenshot and leads to share(), and
 * OBTAIN_SUCCESS follows the background load of info and leads to updateViews.
 */
public final int CROP_SUCCESS = 8720;
public final int CROP_FAIL = 8721;
public final int OBTAIN_SUCCESS = 8722;
/**
 * Route polyline color; onCreate sets a fixed default and updateViews replaces it with the sport
 * type's color before the line is drawn.
 */
private int lineColor;
private Drawable processDrawable;
private Drawable targetDrawable;
private IWXAPI mApi;
/**
 * Read from the intent in init; true hides the target and progress rows and shows time_lab_tv
 * instead.
 */
private boolean isDefault = false;
/**
 * Session being shown; the loader thread in init writes it, and the main thread reads it only
 * after OBTAIN_SUCCESS arrives.
 */
private SportInfo info;
/**
 * Share destination set in onClick: 0 WeChat chat, 1 WeChat Moments, 2 QQ, 3 Weibo; share() reads
 * it once the screenshot is saved.
 */
private int type = 0;
/**
 * Path of the last saved screenshot, or null when saving threw; QQ and Weibo share this file, and
 * their success callbacks delete it.
 */
private String filePath = null;
private View menuView;
private IWeiboShareAPI  mWeiboShareAPI = null;
	
@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    lineColor = Color.parseColor("#BC00F7");
    setContentView(R.layout.activity_gps_analysis_map);
    mapView = (MapView) findViewById(R.id.mapView);
    mapView.onCreate(savedInstanceState);
    // This registration is undone in onDestroy; the two calls must stay paired, because
    // unregisterReceiver throws for a receiver that is not registered.
    IntentFilter filter = new IntentFilter(Prefs.ACTION_SHARE_RESULT);
    registerReceiver(wechatReceiver, filter);
    //创建微博分享接口实例
    mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY", false);
    mWeiboShareAPI.registerApp();// 将应用注册到微博客户端.
    //如果是从微博返回分享结果给应用,那么需要用getIntent()直接获取到Intent
    if (savedInstanceState != null) {
        mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
    }
    param_rl = (RelativeLayout) findViewById(R.id.param_rl);
    target_tv = (TextView) findViewById(R.id.target_tv);
    process_tv = (TextView) findViewById(R.id.process_tv);
    one_tv = (TextView) findViewById(R.id.one_tv);
    two_tv = (TextView) findViewById(R.id.two_tv);
    three_tv = (TextView) findViewById(R.id.three_tv);
    four_tv = (TextView) findViewById(R.id.four_tv);
    back_iv = (ImageView) findViewById(R.id.back_iv);
    right_iv = (ImageView) findViewById(R.id.right_iv);
    right_iv.setOnClickListener(this);
    back_iv.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	});
    // The share menu is inflated only once, here, and its icons get click listeners now, although
    // the PopupWindow that shows it is built lazily in onClick.
    menuView =  getLayoutInflater().inflate(R.layout.share_menu, null);
    cancel_btn = (Button) menuView.findViewById(R.id.cancel_btn);
    cancel_btn.setOnClickListener(this);
    wechat_iv = (ImageView) menuView.findViewById(R.id.wechat_iv);
    wechat_iv.setOnClickListener(this);
    qq_iv = (ImageView) menuView.findViewById(R.id.qq_iv);
    qq_iv.setOnClickListener(this);
    circle_iv = (ImageView) menuView.findViewById(R.id.circle_iv);
    circle_iv.setOnClickListener(this);
    sina_iv = (ImageView) menuView.findViewById(R.id.sina_iv);
    sina_iv.setOnClickListener(this);
    time_num_tv = (HelTextView) findViewById(R.id.time_num_tv);
    distance_tv = (HelTextView) findViewById(R.id.distance_tv);
    speed_tv = (HelTextView) findViewById(R.id.speed_tv);
    calc_tv = (HelTextView) findViewById(R.id.calc_tv);
    pace_tv = (HelTextView) findViewById(R.id.pace_tv);
    time_lab_tv = (TextView) findViewById(R.id.time_lab_tv);
    main_rl = (RelativeLayout) findViewById(R.id.main);
    trans_iv = (ImageView) findViewById(R.id.trans_iv);
    // init must run after the lookups above, because it toggles the visibility of target_tv,
    // process_tv and time_lab_tv.
    init();
}

/**
 * 初始化AMap对象
 */
private void init() {
    // The null check makes a repeated call reuse the existing map and its settings instead of
    // fetching them again.
    if (aMap == null) {
        aMap = mapView.getMap();
        mUiSettings = aMap.getUiSettings();
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
			
			@Override
			public void onCameraChangeFinish(CameraPosition cameraPosition) {
				System.out.println("zoom level is:" + cameraPosition.tilt);
			}
			
			@Override
			public void onCameraChange(CameraPosition cameraPosition) {
			}
		});
        mUiSettings.setZoomControlsEnabled(false);
    }    
    // The session may arrive whole as a serialized extra or only as an id; sportId is -1 when that
    // extra is absent.
    info = (SportInfo) getIntent().getSerializableExtra("sportInfo");
    final long sportId =  getIntent().getLongExtra(Prefs.EXTRA_KEY_SPORT_ID, -1);
    isDefault =  getIntent().getBooleanExtra("isDefault", false);
    showLoadingView("数据加载中..");
    // Database reads run off the main thread. OBTAIN_SUCCESS is posted even when info stays null,
    // so the loading view is hidden and updateViews simply skips its work.
    new Thread(new Runnable() {
		@Override
		public void run() {
			if(info == null) {
				info = SportInfo.getSportInfoById(GpsAnalysisMapActivity.this, sportId);
			}
			// A passed-in SportInfo with no location list, or an empty one, is reloaded by its own
			// id to fetch the track points.
			if(info!=null && info.locations == null) {
				info = SportInfo.getSportInfoById(GpsAnalysisMapActivity.this, info.id);
			}
			if(info!=null && info.locations!=null && info.locations.size() == 0) {
				info = SportInfo.getSportInfoById(GpsAnalysisMapActivity.this, info.id);
			}
			handler.sendEmptyMessage(OBTAIN_SUCCESS);
		}
	}).start();
    // These visibility changes run at once on the main thread, before the background load
    // finishes.
    if(isDefault) {
    	target_tv.setVisibility(View.GONE);
        process_tv.setVisibility(View.GONE);
        time_lab_tv.setVisibility(View.VISIBLE);
    }
    else {
    	target_tv.setVisibility(View.VISIBLE);
        process_tv.setVisibility(View.VISIBLE);
        time_lab_tv.setVisibility(View.GONE);
    }
}

private void updateViews() {
	if(info!=null) {
		// targetValue is stored as a string; parseDouble throws for null or non-numeric text, so
		// every session that reaches here needs a numeric target.
		double targetValue = Double.parseDouble(info.targetValue);
		// detailType picks the goal kind: 1 distance, shown divided by 1000; 2 time, shown divided
		// by 60; 3 calories. Progress is the achieved share as a percentage, capped at 100.
		switch (info.detailType) {
		case 1:
			target_tv.setText(String.format(getResources().getString(R.string.target_all_distance), TargetUtils.splitDot(LocalUtils.round(Double.parseDouble(info.targetValue)/1000, 2))));
			// Example: 3500 against a target of 5000 gives 70; 6000 against 5000 gives 120, which
			// is cut to 100.
			double dDistance = (info.sportDistance / targetValue) * 100;
			if(dDistance >= 100) {
				dDistance = 100;
			}
			process_tv.setText(String.format(getResources().getString(R.string.target_total_process), TargetUtils.splitDot(LocalUtils.round(dDistance, 2))+"%"));
			break;
		case 2:
			// The target is formatted as a raw double here, while the distance case rounds it
			// first through LocalUtils.round.
			target_tv.setText(String.format(getResources().getString(R.string.target_all_time), Double.parseDouble(info.targetValue)/60));
			int totalTime = CommonUtil.timeToMin(DateUtil.longToTime(info.endDate-info.startDate));
			// totalTime is in minutes from timeToMin and the target in seconds. Example: 45 min
			// against a target of 1800 gives 150, which is capped at 100.
			double time = (totalTime * 60 / targetValue) * 100;
			if(time > 100) {
				time = 100;
			}
			process_tv.setText(String.format(getResources().getString(R.string.target_total_process), TargetUtils.splitDot(LocalUtils.round(time, 2)))+"%");
			break;
		case 3:
			target_tv.setText(String.format(getResources().getString(R.string.target_all_cacl), Double.parseDouble(info.targetValue)));
			// Example: a sportHeat of 150 against a target of 300 gives 50 percent.
			double dheat = (info.sportHeat / targetValue) * 100;
			if(dheat > 100) {
				dheat = 100;
			}
			process_tv.setText(String.format(getResources().getString(R.string.target_total_process), TargetUtils.splitDot(LocalUtils.round(dheat, 2))+"%"));
			break;
		}
		// The value views get different meanings per sport type. For type 0, distance_tv holds
		// steps, speed_tv the distance in km and pace_tv the speed in km/h. Types 1 and 2 put
		// distance, speed and pace in the views their names suggest.
		switch (info.sportType) {
		case 0:
			one_tv.setText(getResources().getString(R.string.target_step));
			two_tv.setText(getResources().getString(R.string.distance));
			three_tv.setText(getResources().getString(R.string.target_hour_speed));
			four_tv.setText(getResources().getString(R.string.calc));
			distance_tv.setText(info.sportSteps+"");
			speed_tv.setText(TargetUtils.splitDot(LocalUtils.round((info.sportDistance / 1000.0), 2)));
			calc_tv.setText(TargetUtils.splitDot(LocalUtils.round((info.sportHeat), 2)));
			// Multiplying by 3.6 turns meters per second into kilometers per hour; a sportSpeed of
			// 2.5 gives 9.0.
			pace_tv.setText(TargetUtils.splitDot(LocalUtils.round((info.sportSpeed*3.6), 2)));
			break;
		case 1:
		case 2:
			one_tv.setText(getResources().getString(R.string.distance));
			two_tv.setText(getResources().getString(R.string.target_hour_speed));
			three_tv.setText(getResources().getString(R.string.target_p_speed));
			four_tv.setText(getResources().getString(R.string.calc));
			distance_tv.setText(TargetUtils.splitDot(LocalUtils.round((info.sportDistance / 1000.0), 2)));
			calc_tv.setText(TargetUtils.splitDot(LocalUtils.round((info.sportHeat), 2)));
			speed_tv.setText(TargetUtils.splitDot(LocalUtils.round((info.sportSpeed*3.6), 2)));
			// Pace is minutes per kilometer, 60 divided by km/h: 10 km/h gives 6.0. A zero speed
			// leaves pace at 0 instead of an infinite result.
			double pace = 0;
			if(info.sportSpeed != 0) {
				pace = (60 / (info.sportSpeed*3.6));
			}
			pace_tv.setText(TargetUtils.splitDot(LocalUtils.round(pace, 2)));
			break;
		}
		
		// Each sport type sets its own line color and icons. The setBounds calls below dereference
		// both drawables, so sportType must be 0, 1 or 2 here.
		switch (info.sportType) {
		case 0:
			lineColor = getResources().getColor(R.color.walk_color);
			processDrawable = getResources().getDrawable(R.drawable.walk_sport_process_icon);
			targetDrawable = getResources().getDrawable(R.drawable.walk_sport_target_icon);
			break;
		case 1:
			lineColor = getResources().getColor(R.color.run_color);
			processDrawable = getResources().getDrawable(R.drawable.run_sport_process_icon);
			targetDrawable = getResources().getDrawable(R.drawable.run_sport_target_icon);
			break;
		case 2:
			lineColor = getResources().getColor(R.color.ride_color);
			processDrawable = getResources().getDrawable(R.drawable.ride_sport_process_icon);
			targetDrawable = getResources().getDrawable(R.drawable.ride_sport_target_icon);
			break;
		}
		// setCompoundDrawables draws nothing for a drawable whose bounds are empty, so each icon
		// is first given its minimum size.
		processDrawable.setBounds(0, 0, processDrawable.getMinimumWidth(), processDrawable.getMinimumHeight()); //设置边界
		targetDrawable.setBounds(0, 0, targetDrawable.getMinimumWidth(), targetDrawable.getMinimumHeight()); //设置边界
		// Marker icons must be picked before drawRouteLine adds the start and end markers.
		decodeBitmap();
		List<LocationInfo> list = info.locations;
		if(list!=null && list.size() > 0) {
			drawRouteLine(list);
		}
		target_tv.setCompoundDrawables(targetDrawable, null, null, null);
		process_tv.setCompoundDrawables(processDrawable, null, null, null);
		time_num_tv.setText(DateUtil.longToTime(info.endDate-info.startDate));
		// main_rl is measured with no constraints, laid out and cached, so paramBitmap holds the
		// stats panel as an image. This must come after every text and icon above is set, or the
		// watermark would show stale values.
		main_rl.setDrawingCacheEnabled(true);
		main_rl.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 
			    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		main_rl.layout(0, 0, main_rl.getMeasuredWidth(), main_rl.getMeasuredHeight());
		main_rl.buildDrawingCache();
		paramBitmap = main_rl.getDrawingCache();
	}
}

private void decodeBitmap() {
	// Any sportType other than 0, 1 or 2 leaves both marker icons as they were.
	switch (info.sportType) {
	case 0:
		startBitmap =BitmapDescriptorFactory.fromResource(R.drawable.start_location_icon);
		endBitmap =BitmapDescriptorFactory.fromResource(R.drawable.location_end);
		break;
	case 1:
		startBitmap =BitmapDescriptorFactory.fromResource(R.drawable.run_start_icon);
		endBitmap =BitmapDescriptorFactory.fromResource(R.drawable.run_end_icon);
		break;
	case 2:
		startBitmap =BitmapDescriptorFactory.fromResource(R.drawable.ride_start_icon);
		endBitmap =BitmapDescriptorFactory.fromResource(R.drawable.ride_end_icon);
		break;
	}
	
}

/**
 * 绘制运动轨迹及起止点标记
 */
private void drawRouteLine(List<LocationInfo> tracks) {
	// clear removes earlier markers and lines, so a repeated call draws one route instead of
	// stacking them.
	aMap.clear();
	List<LatLng> latLngs = new ArrayList<LatLng>();
	for(LocationInfo info : tracks) {
		// LocationInfo.lan is used as latitude and lon as longitude; both are strings, and a
		// non-numeric value throws.
		LatLng latLng = new LatLng(Double.parseDouble(info.lan), Double.parseDouble(info.lon));
		latLngs.add(latLng);
	}
	if(latLngs.size() > 0) {
		// The camera centers on the first point at zoom 18, with a 30 degree tilt and bearing 0.
		aMap.animateCamera(CameraUpdateFactory
     		    .newCameraPosition(new CameraPosition(latLngs.get(0), 18, 30, 0)));
		aMap.addMarker(new MarkerOptions().anchor(0.5f,0.5f)
    		    .position(latLngs.get(0)).icon(startBitmap));
		// For a one-point track the start and end markers sit on the same spot.
		aMap.addMarker(new MarkerOptions().anchor(0.5f,0.5f)
    		    .position(latLngs.get(latLngs.size()-1)).icon(endBitmap));
		PolylineOptions polylineOptions = new PolylineOptions().addAll(latLngs).color(lineColor).width(6);
		aMap.addPolyline(polylineOptions);
	}
}

@Override
protected void onResume() {
    super.onResume();
    // MapView needs each activity lifecycle call passed on to it, or the map stops rendering or
    // leaks its resources.
    mapView.onResume();
}

@Override
protected void onPause() {
    super.onPause();
    mapView.onPause();
}

@Override
protected void onSaveInstanceState(Bundle outState) {
	if(outState != null){
	super.onSaveInstanceState(outState);
    mapView.onSaveInstanceState(outState);}
}

@Override
protected void onDestroy() {
	super.onDestroy();
	mapView.onDestroy();
	// Both composed bitmaps are freed once the activity is gone; the isRecycled checks skip any
	// that were already freed.
	if(paramBitmap != null)
	{ 
		if(!paramBitmap.isRecycled()){
			paramBitmap.recycle();
		}
	}
	if(newBitmap != null)
	{ 
		if(!newBitmap.isRecycled()){
		newBitmap.recycle();
		}
	}
	// Pairs with the registerReceiver call in onCreate.
	unregisterReceiver(wechatReceiver);
}

/**
 * The handler is built on the main thread, so messages from the loader thread and the screenshot
 * callback are handled where views may be touched.
 */
Handler handler = new Handler() {

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case CROP_SUCCESS:
                share();
            	break;
            case OBTAIN_SUCCESS:
            	hideLoadingView();
            	updateViews();
            	break;
        }
    }
};
/**
 * Registered for Prefs.ACTION_SHARE_RESULT in onCreate and unregistered in onDestroy.
 */
BroadcastReceiver wechatReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
};

/**
 * Each share icon stores its destination in type before asking for the screenshot; the actual
 * share happens later, after onMapScreenShot saves the image and handler calls share().
 */
public void onClick(View v) {
    switch (v.getId()) {
        case R.id.wechat_iv:
        	type = 0;
        	// The screenshot does not come back from this call; AMap delivers it later to
        	// onMapScreenShot.
        	getMapScreenShot();
        	trans_iv.setVisibility(View.GONE);
        	menuWindow.dismiss();
            break;
        case R.id.circle_iv:
            type = 1;
        	getMapScreenShot();
            trans_iv.setVisibility(View.GONE);
            menuWindow.dismiss();
            break;
        case R.id.cancel_btn:
        	trans_iv.setVisibility(View.GONE);
        	menuWindow.dismiss();
            break;
        case R.id.qq_iv:
            type = 2;
            getMapScreenShot();
            trans_iv.setVisibility(View.GONE);
            menuWindow.dismiss();
            break;
        case R.id.sina_iv:
        	trans_iv.setVisibility(View.GONE);
        	menuWindow.dismiss();
        	// Weibo and QQ take a fresh screenshot as WeChat does and share the file it is
        	// saved to.
        	type = 3;
        	getMapScreenShot();
        	break;
        case R.id.right_iv:
        case R.id.share_btn:
            // The popup is built on first use and reused afterwards. The share icons live in
            // menuView, which is shown only through this popup, so the dismiss calls above run
            // after it exists.
            if (menuWindow == null) {
                menuWindow = getShareView();
            }
            // trans_iv acts as an overlay while the menu is open and is hidden again on every path
            // that closes it.
            trans_iv.setVisibility(View.VISIBLE);
            menuWindow.showAtLocation((View) findViewById(R.id.main),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            break;

        default:
            break;
    }
}

/**
 * Builds a full-screen, focusable popup around menuView. Touching above the pop_rl panel closes
 * it, and its dismiss listener hides trans_iv.
 */
public PopupWindow getShareView() {
    final PopupWindow resultWindow = new PopupWindow();
    resultWindow.setContentView(menuView);
    resultWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
        public void onDismiss() {
        	trans_iv.setVisibility(View.GONE);
        }
    });
    // 设置SelectPicPopupWindow弹出窗体的宽
    resultWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    // 设置SelectPicPopupWindow弹出窗体的高
    resultWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    // 设置SelectPicPopupWindow弹出窗体可点击
    resultWindow.setFocusable(true);
    // 设置SelectPicPopupWindow弹出窗体动画效果
    resultWindow.setAnimationStyle(R.style.AnimBottom);
    // 实例化一个ColorDrawable颜色为半透明
    ColorDrawable dw = new ColorDrawable(Color.argb(125, 0, 0, 0));
    resultWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
        public void onDismiss() {
        	trans_iv.setVisibility(View.GONE);
        }
    });
    // The listener consumes every touch; on finger-up above the top edge of pop_rl it closes the
    // popup, so a tap on the dimmed area acts like cancel.
    menuView.setOnTouchListener(new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            // Example: with pop_rl starting at y = 900, an ACTION_UP at y = 400 dismisses the
            // popup, while one at y = 1000 does not.
            int height = menuView.findViewById(R.id.pop_rl).getTop();
            int y = (int) event.getY();
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (y < height) {
                    resultWindow.dismiss();
                }
            }
            return true;
        }
    });
    return resultWindow;
}


/**
 * flag 0 sends to a WeChat chat and any other value to Moments. The API is created and registered
 * again on every share, and if isSupported is false a toast is shown and nothing is sent.
 */
private void shareWechat(int flag) {
    initWXAPI();
    if (!isSupported()) {
        LocalUtils.showToast(this, R.string.weixin_not_installed);
        return;
    } else {
        wechatShare(flag);
    }
}

public void initWXAPI() {
    mApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID",
            false);
    registerToWX();
}
private void registerToWX() {
    // 将该app注册到微信
    mApi.registerApp("YOUR_WX_APP_ID");
}

/**
 * mApi must already be set by initWXAPI, or this dereferences null.
 */
public boolean isSupported() {
    return mApi.isWXAppInstalled()
            && mApi.isWXAppSupportAPI();
}

public void getMapScreenShot() {
	aMap.getMapScreenShot(this);
}

@Override
public void onMapScreenShot(Bitmap bitmap) {
	// The file is named after the current time, down to the second.
	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");  
    String name = sdf.format(new Date())+".png";
	try {
		// The map screenshot gets paramBitmap centered along its bottom edge. filePath is cleared
		// if saving throws, yet CROP_SUCCESS is still sent so sharing goes ahead.
		newBitmap = createBitmap(bitmap, paramBitmap);
		filePath = CommonUtil
	              .saveFile(newBitmap,
	            		  DirConstants.DIR_CAPTURE_PIC
	                      , name);
	} catch (IOException e) {
		filePath = null;
		e.printStackTrace();
	}
	// The screenshot callback hands the share step back to handler, which then calls share() and
	// picks WeChat chat, Moments, QQ or Weibo by type.
	this.handler.sendEmptyMessage(CROP_SUCCESS);
}

private void wechatShare(int flag) {
    // mediaObject is set to the image object after construction, so the message carries the
    // composed screenshot bytes; if newBitmap is null the image data stays unset.
    WXWebpageObject webpage = new WXWebpageObject();
    webpage.webpageUrl = "www.sportshare.example";
    WXImageObject imgObj = new WXImageObject();
    WXMediaMessage msg = new WXMediaMessage(webpage);
    if (newBitmap != null) {
        imgObj.imageData = CommonUtil
                .Bitmap2Bytes(newBitmap);
    }
    msg.mediaObject = imgObj;
    msg.title = getShareTitle();
    msg.description = getContent();
    SendMessageToWX.Req req = new SendMessageToWX.Req();
    // The transaction string only needs to differ between requests, and the millisecond clock
    // provides that.
    req.transaction = String.valueOf(System
            .currentTimeMillis());
    req.message = msg;
    // Any flag other than 0 selects the timeline scene.
    req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
            : SendMessageToWX.Req.WXSceneTimeline;
    mApi.sendReq(req);
}
/**
 * Tries the installed Weibo client first. When sendRequest returns false, it falls back to a
 * request with authorization, passing any stored access token and saving the token that a
 * successful authorization returns.
 */
private void sendWeiboMsg(String content,String pic_path) {
	WeiboMultiMessage weiboMessage = new WeiboMultiMessage();//初始化微博的分享消息
   	weiboMessage.textObject = getTextObj(content);
    weiboMessage.mediaObject = getImageObj(pic_path);
    
   	//初始化从第三方到微博的消息请求
   	SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
   	//用transaction唯一标识一个请求
   	request.transaction = String.valueOf(System.currentTimeMillis());
   	// The text is the getContent summary, and the image is decoded from the saved screenshot file.
   	request.multiMessage = weiboMessage;


   	//1. 当本地已经安装了微博客户端的时候，会返回true
   	if (mWeiboShareAPI.sendRequest(this, request)) {
   		return;
   	}
   	
   
  //2.发送授权请求：如果没有安装微博客户端，webview授权。
       AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
   			"email,direct_messages_read,direct_messages_write,"
   					+ "friendships_groups_read,friendships_groups_write,"
   					+ "statuses_to_me_read,follow_app_official_microblog,"
   					+ "invitation_write");
       String token = "";
       // AccessTokenKeeper keeps the token between sessions, so a user who authorized before is
       // not asked again.
       Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(this);
       if (accessToken != null) {
           token = accessToken.getToken();
       }
     	mWeiboShareAPI.sendRequest(this, request, authInfo, token, new WeiboAuthListener() {
   		
   		@Override
   		public void onWeiboException(WeiboException e) {
   		}
   		
   		@Override
   		public void onComplete(Bundle bundle) {
   			// A newly granted token is stored so the next fallback share can reuse it.
   			Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
   	        AccessTokenKeeper.writeAccessToken(GpsAnalysisMapActivity.this, newToken);
   		}
   		
   		@Override
   		public void onCancel() {
   		}
   	});
   	
}
private TextObject getTextObj(String content) {
	TextObject textObject = new TextObject();
	textObject.text = content;
	return textObject;
}
private ImageObject getImageObj(String path) {
	ImageObject imageObject = new ImageObject();
	// decodeFile returns null for a file it cannot decode, as happens after a failed save.
	Bitmap bitmap = BitmapFactory.decodeFile(path);
	imageObject.setImageObject(bitmap);
	return imageObject;
}

@Override
protected void onNewIntent(Intent intent) {
	super.onNewIntent(intent);

	// 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
	// 来接收微博客户端返回的数据；执行成功，返回 true，并调用
	// {@link IWeiboHandler.Response#onResponse}；失败返回 false，不调用上述回调
	mWeiboShareAPI.handleWeiboResponse(intent, this);
}


@Override
public void onResponse(BaseResponse baseResp) {
	// Only a successful Weibo share deletes the saved screenshot; cancel and failure keep the file
	// and just show a toast.
	switch (baseResp.errCode) {
	case WBConstants.ErrorCode.ERR_OK:
		Toast.makeText(this, getString(R.string.share_success), 500).show();
		FileUtil.deleteFile(filePath);
		break;
	case WBConstants.ErrorCode.ERR_CANCEL:
		Toast.makeText(this, getString(R.string.share_cancel), 500).show();
		break;
	case WBConstants.ErrorCode.ERR_FAIL:
		Toast.makeText(this, getString(R.string.share_fail), 500).show();
		break;
	}
}
/**
 * Only QQ's result, with its request code and RESULT_OK, is passed to Tencent, which then calls
 * qZoneShareListener.
 */
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// 10103: QQ分享的请求码
	if (requestCode == 10103 && resultCode == Activity.RESULT_OK) {
		Tencent.handleResultData(data, qZoneShareListener);
	}
}

/**
 * Each callback moves to the UI thread before showing anything. A completed share deletes the
 * saved screenshot, as the Weibo success path does.
 */
IUiListener qZoneShareListener = new IUiListener() {
	@Override
	public void onCancel() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
			}
		});
	}

	@Override
	public void onError(UiError e) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(GpsAnalysisMapActivity.this, GpsAnalysisMapActivity.this.getResources().getString(R.string.share_error),500).show();
			}
		});
	}

	@Override
	public void onComplete(Object response) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				FileUtil.deleteFile(filePath);
				Toast.makeText(GpsAnalysisMapActivity.this, GpsAnalysisMapActivity.this.getResources().getString(R.string.share_success),500).show();
			}
		});
	}
};

/**
 * Shares the app name, a link, the getContent text and the saved screenshot at filePath; the
 * outcome reaches qZoneShareListener through onActivityResult.
 */
private void qqShare() {
	QQController qqApi = QQController.getInstance(GpsAnalysisMapActivity.this, GpsAnalysisMapActivity.this);
	qqApi.sendMessage(getResources().getString(R.string.app_name), "http://www.sportshare.example", getContent(), null, filePath, getResources().getString(R.string.app_name), qZoneShareListener);
}

/**
 * Runs on the main thread from handler after each screenshot is saved. type picks the destination,
 * and a value outside 0 to 3 sends nothing.
 */
private void share() {
	switch (type) {
	case 0:
		shareWechat(0);
		break;
	case 1:
		shareWechat(1);
		break;
	case 2:
		qqShare();
		break;
	case 3:
		sendWeiboMsg(getContent(), filePath);
		break;
	}
}
/**
 * Builds a one-line summary from detailType: distance in kilometers to one decimal, duration in
 * minutes, or calories. It falls back to the app name when info is null and is empty for any other
 * detail type.
 */
private String getShareTitle() {
    String text = "";
    if (info == null) {
        text = getResources().getString(
                R.string.app_name);
    } else {
        switch (info.detailType) {
            case 1:
                text = "你今天跑了"
                        + LocalUtils.round(
                                info.sportDistance / 1000.0, 1)
                        + " km";
                break;
            case 2:
                int totalTime = CommonUtil
                        .timeToMin(DateUtil
                                .longToTime(info.endDate
                                        - info.startDate));
                text = "你今天走了"
                        + totalTime
                        + " min";
                break;
            case 3:
                text = "你今天消耗了"
                        + LocalUtils
                                .round(info.sportHeat, 1)
                        + " kCal";
                break;
        }
    }
    return text;
}

/**
 * Yields the same text as getShareTitle; it is the body text for WeChat, QQ and Weibo.
 */
private String getContent() {
    String text = "";
    if (info == null) {
        text = getResources().getString(
                R.string.app_name);
    } else {
        switch (info.detailType) {
            case 1:
                text = "你今天跑了"
                        + LocalUtils.round(
                                info.sportDistance / 1000.0, 1)
                        + " km";
                break;
            case 2:
                int totalTime = CommonUtil
                        .timeToMin(DateUtil
                                .longToTime(info.endDate
                                        - info.startDate));
                text = "你今天走了"
                        + totalTime
                        + " min";
                break;
            case 3:
                text = "你今天消耗了"
                        + LocalUtils
                                .round(info.sportHeat, 1)
                        + " kCal";
                break;
        }
    }
    return text;
}


/**
     * 加水印
     */
    private Bitmap createBitmap(Bitmap src, Bitmap watermark) { 
    	// A null screenshot yields null, which leaves newBitmap null for the save and share steps.
    	if (src == null) {
            return null;
        } 
        int w = src.getWidth();
        int h = src.getHeight();
        int ww = watermark.getWidth();
        int wh = watermark.getHeight();  
        // The result keeps the screenshot's size, so any part of a larger watermark that falls
        // outside the canvas is clipped.
        Bitmap newb = Bitmap.createBitmap( w, h, Bitmap.Config.ARGB_8888 );  
      	Canvas cv = new Canvas( newb );  
      	cv.drawBitmap( src, 0, 0, null );  
        // The watermark is centered horizontally with its bottom on the bottom edge: a 1080x1920
        // shot with a 1000x400 watermark places it at (40, 1520).
        cv.drawBitmap( watermark, (w-ww)/2, h-wh, null );  
      	cv.save( Canvas.ALL_SAVE_FLAG );  
      	cv.restore();  
      	return newb; 
    }

}
