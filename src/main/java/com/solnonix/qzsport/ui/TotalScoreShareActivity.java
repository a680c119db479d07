/*
 * Shows the user's accumulated walking, running, riding and calorie totals with a day count and a
 * percentage score, renders that panel into a PNG, and shares it through WeChat, Weibo or QQ.
 * onCreate sets up the Weibo and QQ clients. It then calls initRes, which binds views, fills the
 * totals from DBManager through initData, computes the score and captures content_ll as the shared
 * bitmap and file. The share button opens a bottom popup whose icons route through onClick to
 * shareWechat, sendWeiboMsg or qqShare, all reading the shared bitmap, filePath and totals.
 * Results return through onResponse, onNewIntent, onActivityResult and qZoneShareListener, and
 * onDestroy deletes the file and unregisters the receiver.
 */
package com.solnonix.qzsport.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.solnonix.android.sdk.DirConstants;
import com.solnonix.android.sdk.db.DBManager;
import com.solnonix.android.sdk.db.UserInfo;
import com.solnonix.qzsport.R;
import com.solnonix.qzsport.constant.Prefs;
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
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import main.java.com.pajk.sns.qq.QQController;
import main.java.com.pajk.sns.weibo.AccessTokenKeeper;

/**
 * Implements IWeiboHandler.Response so that handleWeiboResponse can deliver Weibo share results to
 * onResponse.
 */
public class TotalScoreShareActivity extends BaseActivity implements View.OnClickListener,
		IWeiboHandler.Response {

	private Button cancel_btn, share_btn;
	private ImageView wechat_iv, circle_iv, qq_iv, sina_iv;
	private View menuView;
	private PopupWindow menuWindow;
	private ImageView trans_iv, head_iv;
	/**
	 * Drawing-cache image of content_ll captured at the end of initRes; WeChat sends its bytes
	 * directly, and onDestroy recycles it.
	 */
	private Bitmap bitmap;
	private LinearLayout content_ll;
	/**
	 * Path of the PNG written from bitmap; Weibo and QQ read the image from here, and a successful
	 * Weibo or QQ share or onDestroy deletes it. Stays null if every save attempt throws.
	 */
	private String filePath;
	private TextView run_tv, ride_tv, walk_tv, cal_tv, name_tv, day_tv,
			percent_tv, tip_tv;
	private UserInfo userInfo;
	private LinearLayout view, tip_ll;
	public DBManager dbManager;
	public Tencent mTencent;
	private long startDate, endDate;
	/**
	 * Totals loaded by initData and read again by getContent and wechatShare, so the shared text
	 * matches the numbers on the panel.
	 */
	private float totalStep = 0;
	private float runDistance, rideDistance, totalHeat;
	/**
	 * Replaced by initWXAPI on every WeChat share.
	 */
	private IWXAPI mApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter(Prefs.ACTION_SHARE_RESULT);
		// Paired with unregisterReceiver in onDestroy; the receiver does nothing with what it
		// receives.
		registerReceiver(wechatReceiver, filter);

		// 创建微博分享接口实例
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext,
				"YOUR_WEIBO_APP_KEY", false);
		// 注册第三方应用到微博客户端中，注册成功后该应用将显示在微博的应用列表中。
		mWeiboShareAPI.registerApp();
		if (savedInstanceState != null) {
			// 接收微博客户端返回的数据，收到后会执行 onResponse 方法
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}

		setContentView(R.layout.activity_score_share);
		// Must be assigned before initRes, which reads the user info and all totals through it.
		dbManager = DBManager.getInstance(this);
		initRes();
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
	}

	private void initRes() {
		getTitleBar().setBackColor(Color.TRANSPARENT);
		getTitleBar().setTitle(getString(R.string.share));
		getTitleBar().setTitleColor(
				getResources().getColor(R.color.setting_color));
		getTitleBar().setRightIcon(-1, null);
		getTitleBar().setLeftIcon(R.drawable.blue_arrow_left, this);
		trans_iv = (ImageView) findViewById(R.id.trans_iv);
		day_tv = (TextView) findViewById(R.id.day_tv);
		percent_tv = (TextView) findViewById(R.id.percent_tv);
		tip_tv = (TextView) findViewById(R.id.tip_tv);
		tip_ll = (LinearLayout) findViewById(R.id.tip_ll);
		share_btn = (Button) findViewById(R.id.share_btn);
		share_btn.setOnClickListener(this);
		menuView = getLayoutInflater().inflate(R.layout.share_menu, null);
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

		run_tv = (TextView) findViewById(R.id.run_tv);
		ride_tv = (TextView) findViewById(R.id.ride_tv);
		walk_tv = (TextView) findViewById(R.id.walk_tv);
		cal_tv = (TextView) findViewById(R.id.cal_tv);
		head_iv = (ImageView) findViewById(R.id.head_iv);
		name_tv = (TextView) findViewById(R.id.name_tv);
		view = (LinearLayout) findViewById(R.id.view);
		content_ll = (LinearLayout) findViewById(R.id.content_ll);
		initData();

		if (bitmap != null) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			String fileName = dateFormat.format(new Date()) + ".png";
			try {
				filePath = CommonUtil.saveFile(bitmap,
						DirConstants.DIR_SHARE_APP, fileName);
			} catch (IOException e) {

			}
		}

		// The switch maps 0 to 3 days to 0.2, 4 and 5 to 0.4, 6 and 7 to 0.5, 8 and 9 to 0.7, and
		// any other value, including 10 and up, to 0.9.
		int day = (int) dbManager.getLastSportDays(System.currentTimeMillis());
		// This local shadows the field filled by initData and is read again from the same query.
		float totalHeat = dbManager.queryTotalHeat(this);
		double dayFact;
		switch (day) {
		case 0:
			dayFact = 0.2;
			break;
		case 1:
			dayFact = 0.2;
			break;
		case 2:
			dayFact = 0.2;
			break;
		case 3:
			dayFact = 0.2;
			break;

		case 4:
			dayFact = 0.4;
			break;
		case 5:
			dayFact = 0.4;
			break;

		case 6:
			dayFact = 0.5;
			break;
		case 7:
			dayFact = 0.5;
			break;
		case 8:
			dayFact = 0.7;
			break;
		case 9:
			dayFact = 0.7;
			break;
		default:
			dayFact = 0.9;
			break;
		}
		
		double heatFact ;
		// Calorie bands include their lower bound and exclude the upper, so exactly 100 gives 0.2;
		// 4800 and up, or any value matching no band, gives 1.
		if (totalHeat >= 0 && totalHeat < 100) {
			heatFact = 0.1;
		} else if (totalHeat >= 100 && totalHeat < 500) {
			heatFact = 0.2;
		} else if (totalHeat >= 500 && totalHeat < 1000) {
			heatFact = 0.3;
		} else if (totalHeat >= 1000 && totalHeat < 1600) {
			heatFact = 0.5;
		} else if (totalHeat >= 1600 && totalHeat < 1800) {
			heatFact = 0.7;
		} else if (totalHeat >= 1800 && totalHeat < 2800) {
			heatFact = 0.8;
		} else if (totalHeat >= 2800 && totalHeat < 4800) {
			heatFact = 0.9;
		} else {
			heatFact = 1;
		}

		day_tv.setText(day + "");
		// The score is dayFact times heatFact times 100, rounded to one place. For example, day 5
		// (0.4) with 1200 heat (0.5) gives 20.0, which then passes through splitDot before the
		// percent sign is added.
		percent_tv.setText(TargetUtils.splitDot(LocalUtils.round(dayFact
				* heatFact * 100, 1)) + "%");
		// With zero days and at most 20 heat, the score row is hidden and replaced by a tip naming
		// the user. A fixed fallback name is used when no user is stored.
		if (day == 0 && totalHeat <= 20) {
			tip_ll.setVisibility(View.GONE);
			tip_tv.setVisibility(View.VISIBLE);
			tip_tv.setText(String.format(getResources().getString(R.string.sport_share_tip),
					userInfo != null ? userInfo.getNickName() : "茄子君"));
		} else {
			tip_ll.setVisibility(View.VISIBLE);
			tip_tv.setVisibility(View.GONE);
		}

		// 将内容区域绘制成图片并保存，用于分享
		content_ll.setDrawingCacheEnabled(true);
		// UNSPECIFIED specs let content_ll measure to its natural size. Measuring and laying out
		// at the origin before buildDrawingCache makes the cached image that size, even if the
		// view has not yet been laid out on screen.
		content_ll.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
				0, View.MeasureSpec.UNSPECIFIED));
		content_ll.layout(0, 0, content_ll.getMeasuredWidth(),
				content_ll.getMeasuredHeight());
		content_ll.buildDrawingCache();
		// getDrawingCache may return null; then no file is written and filePath keeps whatever it
		// held before.
		bitmap = content_ll.getDrawingCache();
		if (bitmap != null) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			String fileName = dateFormat.format(new Date()) + ".png";
			// The file name is the current time to the second plus .png, saved under
			// DirConstants.DIR_SHARE_APP; a failed save leaves filePath unchanged.
			try {
				filePath = CommonUtil.saveFile(bitmap,
						DirConstants.DIR_SHARE_APP, fileName);
			} catch (IOException e) {

			}
		}
	}

	private void initData() {
		userInfo = dbManager.findUserInfo();
		if (userInfo != null) {
			name_tv.setText(userInfo.getNickName());
			// An empty head icon string shows the default drawable; otherwise
			// CommonUtil.displayHead is given both the default drawable and the stored icon value.
			if (userInfo.getHeadIcon().length() == 0) {
				head_iv.setImageResource(R.drawable.ic_default_icon);
			} else {
				CommonUtil.displayHead(R.drawable.ic_default_icon,
						userInfo.getHeadIcon(), head_iv);
			}
		} else {
			name_tv.setText(getString(R.string.nologin));
			head_iv.setImageResource(R.drawable.ic_default_icon);
		}

		startDate = DateUtil.startDayTime();
		endDate = DateUtil.endDayTime();
		// Walk steps add two stored sources; run distance already holds both, ride distance comes
		// from one. The step total is truncated to an int for display.
		totalStep = dbManager.queryTotalWalkSteps(this)
				+ dbManager.queryTotalCommonWalkSteps(this);
		runDistance = dbManager.queryTotalRunDistance(this);
		rideDistance = dbManager.queryTotalRideDistance(this);
		totalHeat = dbManager.queryTotalHeat(this);
		cal_tv.setText(TargetUtils.splitDot(LocalUtils.round(
				totalHeat, 1)));

		walk_tv.setText(String.format(getString(R.string.share_walk),
				String.valueOf((int) totalStep)));
		// Distances are divided by 1000 and rounded to two places, e.g. 2345 becomes 2.345 before
		// rounding.
		ride_tv.setText(String.format(getString(R.string.share_run_ride),
				LocalUtils.round(rideDistance / 1000, 2) + ""));
		run_tv.setText(String.format(getString(R.string.share_run_ride),
				LocalUtils.round(runDistance / 1000, 2) + ""));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the shared PNG when the screen closes; after a successful share it may already
		// be gone, hence the exists check.
		if (filePath != null) {
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
		}

		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		// Must match the registerReceiver call made on every onCreate.
		unregisterReceiver(wechatReceiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Popup icons live in menuView, which is only reachable after share_btn has shown
		// menuWindow, so menuWindow is set when these cases run.
		case R.id.wechat_iv:
			// 0 sends to a WeChat chat; circle_iv passes 1 for the timeline instead.
			shareWechat(0);
			menuWindow.dismiss();
			trans_iv.setVisibility(View.GONE);
			break;
		case R.id.sina_iv:
			menuWindow.dismiss();
			sendWeiboMsg(getContent(), filePath);
			trans_iv.setVisibility(View.GONE);
			break;
		case R.id.qq_iv:
			menuWindow.dismiss();
			trans_iv.setVisibility(View.GONE);
			qqShare();
			break;
		case R.id.share_btn:
			// trans_iv is the overlay shown while the popup is open; every exit path hides it
			// again.
			trans_iv.setVisibility(View.VISIBLE);
			// The popup is built on the first press and reused afterwards.
			if (menuWindow == null) {
				menuWindow = getShareView();
			}
			menuWindow.showAtLocation((View) findViewById(R.id.main),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.cancel_btn:
			menuWindow.dismiss();
			trans_iv.setVisibility(View.GONE);
			break;
		case R.id.circle_iv:
			shareWechat(1);
			menuWindow.dismiss();
			trans_iv.setVisibility(View.GONE);
			break;
		case R.id.title_bar_iv_left:
			finish();
			break;
		default:
			break;

		}

	}

	private IWeiboShareAPI mWeiboShareAPI = null;

	private void sendWeiboMsg(String content, String pic_path) {
		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		weiboMessage.textObject = getTextObj(content);
		weiboMessage.mediaObject = getImageObj(pic_path);

		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		if (mWeiboShareAPI.sendRequest(this, request)) {
			return;
		}

		String url = "https://api.weibo.com/oauth2/default.html";
		AuthInfo auth = new AuthInfo(mContext, "YOUR_WEIBO_APP_KEY", url,
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// A stored token is passed along if one exists; otherwise an empty string is sent with the
		// AuthInfo.
		Oauth2AccessToken token = AccessTokenKeeper.readAccessToken(mContext);
		String tokenstr = "";
		if (token != null) {
			tokenstr = token.getToken();
		}
		mWeiboShareAPI.sendRequest(this, request, auth, tokenstr,
				new WeiboAuthListener() {

					@Override
					public void onWeiboException(WeiboException arg0) {
					}

					@Override
					public void onComplete(Bundle bundle) {
						// Saves the token from a completed authorization so later fallback shares
						// can pass it.
						Oauth2AccessToken newToken = Oauth2AccessToken
								.parseAccessToken(bundle);
						AccessTokenKeeper.writeAccessToken(mContext, newToken);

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

	// 创建图片消息对象。
	private ImageObject getImageObj(String path) {
		ImageObject imageObject = new ImageObject();
		// BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, so
		// the image object may receive a null bitmap.
		Bitmap bmp = BitmapFactory.decodeFile(path);
		imageObject.setImageObject(bmp);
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
		// Only a successful share deletes the file; cancel and failure keep it so the user can try
		// again.
		switch (baseResp.errCode) {
		case WBConstants.ErrorCode.ERR_OK:
			Toast.makeText(mContext, mContext.getString(R.string.share_success),
					500).show();
			FileUtil.deleteFile(filePath);
			break;
		case WBConstants.ErrorCode.ERR_CANCEL:
			Toast.makeText(mContext, mContext.getString(R.string.share_cancel),
					500).show();
			break;
		case WBConstants.ErrorCode.ERR_FAIL:
			Toast.makeText(mContext, mContext.getString(R.string.share_fail),
					500).show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results with request code 10103 are forwarded to the QQ listener.
		if (requestCode == 10103
				&& resultCode == Activity.RESULT_OK) {
			Tencent.handleResultData(data, qZoneShareListener);
		}
	}

	/**
	 * Shared by qqShare and onActivityResult. Each callback posts its work with runOnUiThread
	 * because toasts and finish must run on the UI thread.
	 */
	IUiListener qZoneShareListener = new IUiListener() {

		@Override
		public void onCancel() {
			runOnUiThread(new Runnable() {
				public void run() {

				}
			});
		}

		@Override
		public void onError(UiError e) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(TotalScoreShareActivity.this.mContext,
							getResources().getString(R.string.share_error),
							500).show();

				}
			});
		}

		@Override
		public void onComplete(Object response) {
			runOnUiThread(new Runnable() {
				public void run() {
					// Success deletes the file and closes the screen, unlike the Weibo success
					// path, which leaves the activity open.
					FileUtil.deleteFile(filePath);
					Toast.makeText(mContext, getResources().getString(R.string.share_success),
							500).show();
					finish();
				}
			});

		}

	};

	// 创建PopupWindow
	public PopupWindow getShareView() {
		final PopupWindow resultWindow = new PopupWindow();
		// 设置弹出窗口的View
		resultWindow.setContentView(menuView);

		// 设置弹出窗口的大小
		resultWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// Full-screen size lets menuView receive taps outside its visible panel, which the touch
		// listener below handles.
		resultWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		resultWindow.setFocusable(true);
		resultWindow.setAnimationStyle(R.style.AnimBottom);
		resultWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Hides the overlay however the popup is dismissed, including the back key.
				trans_iv.setVisibility(View.GONE);
			}

		});
		// menuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		menuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The top of pop_rl marks where the visible panel begins; a finger lifted above it
				// counts as a tap outside.
				int height = menuView.findViewById(R.id.pop_rl).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						trans_iv.setVisibility(View.GONE);
						resultWindow.dismiss();
					}
				}
				// Returns true for every event, so touches are consumed whether or not the popup
				// closes.
				return true;
			}

		});
		return resultWindow;
	}

	private void qqShare() {
		// QQ gets the app name as title, the link, the text from getContent and the saved PNG
		// path, and reports back through qZoneShareListener.
		QQController.getInstance(this, this).sendMessage(
				getResources().getString(R.string.app_name),
				"http://www.fitshare.example", getContent(), null, filePath,
				getResources().getString(R.string.app_name), qZoneShareListener);
	}

	private void shareWechat(int type) {
		initWXAPI();
		// WeChat must be installed and support the API; otherwise a toast is shown and nothing is
		// sent.
		if (!isSupported()) {
			LocalUtils.showToast(this, R.string.weixin_not_installed);
		} else {
			wechatShare(type);

		}
	}

	BroadcastReceiver wechatReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

		}
	};

	/**
	 * 微信 AppID
	 */
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";

	/**
	 * 初始化微信
	 */
	public void initWXAPI() {
		// Creates and registers a fresh API object on each call; isSupported and wechatShare use
		// the one stored in mApi.
		mApi = WXAPIFactory.createWXAPI(this, APP_ID, false);
		registerToWX();
	}

	private void registerToWX() {
		mApi.registerApp(APP_ID);
	}

	/**
	 * 判断接口是否支持调用
	 */
	public boolean isSupported() {
		return mApi.isWXAppInstalled() && mApi.isWXAppSupportAPI();
	}

	/**
	 * 微信分享
	 */
	private void wechatShare(int type) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "www.fitshare.example";

		WXImageObject imgObj = new WXImageObject();
		// The message is constructed with the web page object, but mediaObject is replaced below
		// with imgObj, so the image is what gets sent.
		WXMediaMessage msg = new WXMediaMessage(webpage);

		// Without a bitmap, the image object carries no data.
		if (bitmap != null) {
			imgObj.imageData = CommonUtil.Bitmap2Bytes(bitmap);
		}

		String title = "";
		if (userInfo != null) {
			// The title, also used as the description, is the nickname, then the heat label, then
			// heat rounded to one place; with no stored user, the nickname is omitted.
			title = userInfo.getNickName()
					+ getResources()
							.getString(R.string.share_consume_heat)
					+ TargetUtils.splitDot(LocalUtils.round(totalHeat, 1));
		} else {
			title = getResources().getString(R.string.share_consume_heat)
					+ TargetUtils.splitDot(LocalUtils.round(totalHeat, 1));
		}
		msg.mediaObject = imgObj;
		msg.title = title;
		msg.description = title;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		int scene = 0;
		// Any type other than 0 goes to the timeline.
		if (type == 0) {
			scene = SendMessageToWX.Req.WXSceneSession;
		} else {
			scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		req.scene = scene;
		mApi.sendReq(req);
	}

	/**
	 * 分享到QQ空间
	 */
	private void shareZone() {
		final Bundle params = new Bundle();
		params.putInt(QzoneShare.SHARE_TO_QQ_KEY_TYPE,
				QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
		params.putString(QzoneShare.SHARE_TO_QQ_TITLE, getTitle().toString());
		params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, getContent());
		params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL,
				"http://www.fitshare.example");
		final Activity activity = this;
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(filePath);
		params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imageUrls);

		new Thread(new Runnable() {
			@Override
			public void run() {
				mTencent.shareToQzone(activity, params, qZoneShareListener);
			}
		}).start();
	}

	private String getContent() {
		// Uses the same figures and formatting as initData, joined with labels for walk, run and
		// ride; a stored user adds the nickname in front.
		String content = "";
		if (userInfo != null) {
			content = userInfo.getNickName()
					+ getResources().getString(R.string.share_walk_lab)
					+ String.format(getString(R.string.share_walk),
							String.valueOf((int) totalStep))
					+ getResources().getString(R.string.share_run_lab)
					+ String.format(getString(R.string.share_run_ride),
							LocalUtils.round(runDistance / 1000, 2) + "")
					+ getResources().getString(R.string.share_ride_lab)
					+ String.format(getString(R.string.share_run_ride),
							LocalUtils.round(rideDistance / 1000, 2) + "");
		} else {
			content = getResources().getString(R.string.share_walk_lab)
					+ String.format(getString(R.string.share_walk),
							String.valueOf((int) totalStep))
					+ getResources().getString(R.string.share_run_lab)
					+ String.format(getString(R.string.share_run_ride),
							LocalUtils.round(runDistance / 1000, 2) + "")
					+ getResources().getString(R.string.share_ride_lab)
					+ String.format(getString(R.string.share_run_ride),
							LocalUtils.round(rideDistance / 1000, 2) + "");
		}
		return content;
	}

}
