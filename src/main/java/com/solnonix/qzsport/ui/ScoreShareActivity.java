/*
 * Shows one day's sport summary (steps, run and ride distance, heat burned, streak days and a
 * ranking figure), renders that panel to a bitmap saved as a PNG, and shares it to WeChat, Weibo
 * or QQ through a bottom popup menu. onCreate binds the views and sets up the Weibo and QQ
 * handles, and each onResume runs initData, which queries the database, fills the views and takes
 * a fresh snapshot. The share button opens the popup, and each icon sends to its own method, which
 * reads the bitmap, filePath and totals that initData left in fields. Weibo replies arrive through
 * onNewIntent and onResponse, and QQ replies through onActivityResult and qZoneShareListener.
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
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnonix.android.sdk.DirConstants;
import com.solnonix.android.sdk.db.DBManager;
import com.solnonix.android.sdk.db.TargetHeatInfoDbManager;
import com.solnonix.android.sdk.db.UserInfo;
import com.solnonix.android.sdk.utils.LogUtil;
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
import java.util.Date;

import main.java.com.pajk.sns.qq.QQController;
import main.java.com.pajk.sns.weibo.AccessTokenKeeper;

/**
 * @category 分享界面
 */
public class ScoreShareActivity extends BaseActivity implements OnClickListener,IWeiboHandler.Response{
	private TextView ride_tv,run_tv,walk_tv,cal_tv;
	private ImageView trans_iv,wechat_iv,qq_iv,circle_iv,sina_iv,head_iv;
	private Bitmap bitmap;
	private Button share_btn,cancel_btn;
	private View menuView;
	private PopupWindow menuWindow;
	private TextView percent_tv,day_tv;
	/**
	 * Millisecond bounds of the day being shown, set by initData from the "date" extra or from
	 * today, and used for every per-day query.
	 */
	private long startDate,endDate;
	/**
	 * Day totals kept in fields so that getShareTitle and getContent can build share text after
	 * initData has run.
	 */
	private float totalHeat,totalStep = 0;
	
	//分享给新浪微博要保存图片
	private String filePath = null;
	
	//sina
	//设置分享按钮/发送分享
		private IWeiboShareAPI mWeiboShareAPI = null;
		
		
		private LinearLayout content_ll;
	//qq
	public Tencent mTencent;
	//weixin
   private IWXAPI  mApi;
   
   /**
    * Gives the day's heat target that decides whether the achievement badge is shown.
    */
   private TargetHeatInfoDbManager targetDbManager;
   
   private LinearLayout view;
   
   private ImageView achieve_iv;
   private RelativeLayout sport_rl;
   private TextView name_tv;
   
   
   private UserInfo userInfo;
   
   private LinearLayout tip_ll;
   private TextView tip_tv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Prefs.ACTION_SHARE_RESULT);
		// Registered here and unregistered in onDestroy, so the two calls must stay paired across
		// the activity's life.
		registerReceiver(wechatReceiver,filter);
		setContentView(R.layout.activity_score_share);
		//sina
			mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, "YOUR_SINA_APP_KEY",false);
			mWeiboShareAPI.registerApp();
		initRes();
		
		//QQ
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", ScoreShareActivity.this);
		targetDbManager = TargetHeatInfoDbManager.getInstance(mContext);
		// When the activity is recreated, the launching intent may hold a Weibo reply, so it is
		// passed to the handler here as well as in onNewIntent.
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
	}
	
	private void initRes(){
		getTitleBar().setBackColor(Color.TRANSPARENT);
		getTitleBar().setTitle(getString(R.string.share));
		getTitleBar().setTitleColor(Color.WHITE);
		getTitleBar().setRightIcon(-1, null);
		getTitleBar().setBackgroundRes(R.drawable.tile_style_bg_2);
		getTitleBar().setLeftIcon(R.drawable.white_arrow_left, this);
		
		percent_tv = (TextView) findViewById(R.id.percent_tv);
		day_tv = (TextView) findViewById(R.id.day_tv);
		share_btn = (Button) findViewById(R.id.share_btn);
		share_btn.setOnClickListener(this);
		tip_ll = (LinearLayout) findViewById(R.id.tip_ll);
		// The popup layout is inflated once and its icons and cancel button get this activity as
		// listener. They can only be clicked after getShareView has wrapped it in menuWindow.
		menuView = getLayoutInflater().inflate(R.layout.share_menu, null);
		trans_iv = (ImageView) findViewById(R.id.trans_iv);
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
		tip_tv = (TextView) findViewById(R.id.tip_tv);
		run_tv = (TextView) findViewById(R.id.run_tv);
		ride_tv = (TextView) findViewById(R.id.ride_tv);
		walk_tv = (TextView) findViewById(R.id.walk_tv);
		cal_tv = (TextView) findViewById(R.id.cal_tv);
		head_iv = (ImageView) findViewById(R.id.head_iv);
		name_tv = (TextView) findViewById(R.id.name_tv);
		view = (LinearLayout) findViewById(R.id.view);
		achieve_iv = (ImageView) findViewById(R.id.achieve_iv);
		content_ll = (LinearLayout) findViewById(R.id.content_ll);
	}
	/**
	 * Runs on every resume, so the figures, the badge and the saved image always match the
	 * database at that moment. Queries come first, then view updates, then the snapshot, because
	 * the snapshot must capture the filled-in views.
	 */
	private void initData(){
		userInfo = DBManager.getInstance(ScoreShareActivity.this).findUserInfo();

		// With no stored user the default head icon and the not-logged-in label are shown. The
		// same null check decides the nickname prefix in the share texts later.
		if(userInfo != null){
			name_tv.setText(userInfo.getNickName());
			// An empty head icon string means no custom icon, so the bundled default is used
			// instead of loading one.
			if(userInfo.getHeadIcon().length() == 0){
				head_iv.setImageResource(R.drawable.ic_default_icon);
			}else{
				CommonUtil.displayHead(R.drawable.ic_default_icon,userInfo.getHeadIcon(),head_iv);
			}
		}else{
			head_iv.setImageResource(R.drawable.ic_default_icon);
			name_tv.setText(getString(R.string.nologin));
		}
		// A missing "date" extra means today. Start and end are both taken from the same source so
		// the range covers one calendar day.
		String date = getIntent().getStringExtra("date");
		if(date != null){
			LogUtil.d("wxf", "date="+date);
			startDate = DateUtil.startDayTime(date);
			endDate = DateUtil.endDayTime(date);
		}else{
			//今天
			startDate = DateUtil.startDayTime();
			endDate = DateUtil.endDayTime();
		}
		getTitleBar().setTitle(DateUtil.formatDateTime(date)+getString(R.string.share));
		getTitleBar().setBackColor(Color.TRANSPARENT);
		getTitleBar().setTitleColor(getResources().getColor(R.color.setting_color));
		getTitleBar().setLeftIcon(R.drawable.blue_arrow_left, this);
		// The day's step count is the sum of two separate step queries over the same range.
		totalStep = DBManager.getInstance(ScoreShareActivity.this).queryCommonWalkSteps(ScoreShareActivity.this,startDate,endDate)+
		DBManager.getInstance(ScoreShareActivity.this).queryDateWalkSteps(startDate,endDate);
		runDistance = DBManager.getInstance(ScoreShareActivity.this).queryRunDistance(ScoreShareActivity.this,startDate,endDate);
		run_tv.setText(String.format(getString(R.string.share_run_ride), LocalUtils.round(runDistance/1000,2)+""));
		rideDistance = DBManager.getInstance(ScoreShareActivity.this).queryRideDistance(ScoreShareActivity.this,startDate,endDate);
		ride_tv.setText(String.format(getString(R.string.share_run_ride), LocalUtils.round(rideDistance/1000,2)+""));
		totalHeat = DBManager.getInstance(ScoreShareActivity.this).queryOneDayAllHeat(ScoreShareActivity.this,startDate,endDate);
		cal_tv.setText(TargetUtils.splitDot(LocalUtils.round(totalHeat,1)));
		walk_tv.setText(String.format(getString(R.string.share_walk), (int)totalStep+""));
		
		// This heat sum, not totalHeat, is what is compared with the target below.
		float sum = DBManager.getInstance(ScoreShareActivity.this).queryOneDayAllHeat(mContext,startDate,endDate);
		
		// The target is looked up for the end of the day's range.
		double targetHeat = targetDbManager.getSomeDayTargetHeat(endDate);
		// This step count takes no date range, unlike totalStep, and it alone drives the
		// percentage ladder below.
		long totalSteps =  DBManager.getInstance(ScoreShareActivity.this).queryTotalWalkSteps(ScoreShareActivity.this);
		double percent = 1;
		
		// A stored target of 0 falls back to 500. The check is strictly greater, so reaching
		// exactly 500 does not show the badge.
		if(targetHeat == 0){
			targetHeat = 500;
		}
		boolean isAchieve = false;
		if(sum > targetHeat){
			isAchieve = true;
			 achieve_iv.setVisibility(View.VISIBLE);
		}else{
			isAchieve = false;
			 achieve_iv.setVisibility(View.GONE);
		}
		
		// Streak days are counted back from the current time, not from the day being shown.
		int persistDay = (int) DBManager.getInstance(ScoreShareActivity.this).getLastSportDays(System.currentTimeMillis());
		// Buckets are half-open [low, high), the first starting at 0 steps. Anything from 2800 up
		// falls through to the final else and gets 0.95.
		if(totalSteps >= 0 && totalSteps < 100){
			percent = 0.1;
		}else if(totalSteps >= 100 && totalSteps < 300){
			 percent = 0.2;
		}else if(totalSteps >= 300 && totalSteps < 500){
			 percent = 0.3;
		}else if(totalSteps >= 500 && totalSteps < 800){
			 percent = 0.5;
		} else if(totalSteps >= 800 && totalSteps < 1200){
			 percent = 0.7;
		}else if(totalSteps >= 1200 && totalSteps < 1800){
			 percent = 0.8;
		}else if(totalSteps >= 1800 && totalSteps < 2800){
			 percent = 0.9;
		}else{
			 percent = 0.95;
		}
		day_tv.setText(persistDay+"");
		
		// && binds tighter than ||, so the tip panel shows when both streak and total steps are
		// nonzero, or when the target was beaten. For example, persistDay 0 with isAchieve true
		// still shows it.
		if(persistDay != 0 && totalSteps != 0 || isAchieve){
			tip_ll.setVisibility(View.VISIBLE);
			tip_tv.setVisibility(View.GONE);
		}else{
			tip_ll.setVisibility(View.GONE);
			tip_tv.setVisibility(View.VISIBLE);
			// The fallback tip is personalised with the nickname, or with a fixed name when no
			// user is stored.
			if(userInfo != null)
			tip_tv.setText(String.format(getResources().getString(R.string.sport_share_tip),userInfo.getNickName()));
			else
			tip_tv.setText(String.format(getResources().getString(R.string.sport_share_tip),"茄子君"));	
		}
		// Shown figure is percent squared as a percentage, rounded to one place: 0.9 gives 81.0
		// and 0.95 gives about 90.25 before rounding. The ladder above feeds this.
		percent_tv.setText(TargetUtils.splitDot(LocalUtils.round(percent*percent*100,1))+"%");
		
		
		content_ll.setDrawingCacheEnabled(true);//开启缓存
		// Measuring with UNSPECIFIED and laying out at the origin gives the panel its natural
		// size, so the drawing cache has real dimensions before building.
		content_ll.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		content_ll.layout(0,0, content_ll.getMeasuredWidth(), content_ll.getMeasuredHeight());
		
		content_ll.buildDrawingCache();
		
		// This bitmap is both written to disk here and converted to bytes for WeChat in
		// wechatShare, and onDestroy recycles it.
		bitmap = content_ll.getDrawingCache();
		if(bitmap != null){
			// A timestamp to the second names the file, so two snapshots taken within the same
			// second share a name.
			SimpleDateFormat ft  = new SimpleDateFormat ("yyyyMMddHHmmss");
			String fileName = ft.format(new Date())+".png";
			try {
				// The saved PNG path is what the Weibo and QQ shares read. Each call writes a new
				// file named by the current time, so the previous call's file is removed first.
				FileUtil.deleteFile(filePath);
				filePath = CommonUtil.saveFile(bitmap,DirConstants.DIR_SHARE_APP,fileName);
			} catch (IOException e) {
				// On a write failure filePath becomes null, and the Weibo and QQ shares then get
				// no image path.
				filePath = null;
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("filePath",filePath);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The restored path is replaced by initData on the next resume, which deletes that file
		// first.
		filePath = savedInstanceState.getString("filePath");
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onClick(View v) {
		
		// The wechat, sina, qq, cancel and circle cases call menuWindow.dismiss(). Their views
		// live in menuView and are only reachable after the share_btn case has created menuWindow,
		// so it is not null there.
		switch (v.getId()) {
		case R.id.wechat_iv://微信好友
			menuWindow.dismiss();
			shareWechat(0);
			trans_iv.setVisibility(View.GONE);
			break;
		case R.id.sina_iv://新浪微博
			menuWindow.dismiss();
			sendWeiboMsg(getContent(),filePath);
			trans_iv.setVisibility(View.GONE);
			break;
		case R.id.qq_iv://qq空间
			menuWindow.dismiss();
			qqShare();
			trans_iv.setVisibility(View.GONE);
			break;
		case R.id.share_btn://分享
			// trans_iv is the overlay shown while the menu is open. Each exit path hides it, and
			// so does the popup's dismiss listener.
			trans_iv.setVisibility(View.VISIBLE);
			if(menuWindow == null){
				menuWindow = getShareView();
			}
			menuWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.cancel_btn://取消
			menuWindow.dismiss();
			trans_iv.setVisibility(View.GONE);
			break;
		case R.id.circle_iv://朋友圈
			shareWechat(1);
			menuWindow.dismiss();
			trans_iv.setVisibility(View.GONE);
			break;
		// The title bar's left icon is given this listener in initRes and initData, so this case
		// closes the screen.
		case R.id.title_bar_iv_left:
			finish();
			break;
		default:
			break;
		}
		
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(wechatReceiver);
		// Only the file currently named by filePath is removed here. Each resume removed the file
		// of the resume before it.
		if(filePath != null){
			File file = new File(filePath);
			if(file.exists()){
				file.delete();
			}
		}
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		super.onDestroy();
	}
//sina
private void sendWeiboMsg(String content,String pic_path){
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
	if (mWeiboShareAPI.sendRequest(ScoreShareActivity.this, request)) {
		return;
	}
	AuthInfo authInfo = new AuthInfo(mContext, "YOUR_SINA_APP_KEY", "https://api.weibo.com/oauth2/default.html", "email,direct_messages_read,direct_messages_write,"
    		+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read," +
            "follow_app_official_microblog,"+"invitation_write");
	Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(mContext);
	// With no saved token an empty string is passed, which leaves the SDK to authorise.
	String token = "";
	if (accessToken != null) {
		token = accessToken.getToken();
	}
	mWeiboShareAPI.sendRequest(this, request, authInfo, token, new WeiboAuthListener() {
		
		@Override
		public void onWeiboException(WeiboException arg0) {
		}
		
		@Override
		public void onComplete(Bundle bundle) {
			// A new token from a completed authorisation is stored, so the next share can pass it
			// instead of an empty string.
			Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
			AccessTokenKeeper.writeAccessToken(mContext, newToken);
		}
		
		@Override
		public void onCancel() {
		}
	});
}
	/**
	 * 创建文本消息对象。
	 * 
	 * @return 文本消息对象。
	 */
	private TextObject getTextObj(String content) {
		TextObject textObject = new TextObject();
		textObject.text = content;
		return textObject;
	}

	/**
	 * 创建图片消息对象。
	 * 
	 * @return 图片消息对象。
	 */
	private ImageObject getImageObj(String path) {
		ImageObject imageObject = new ImageObject();
		// Decodes a fresh bitmap from the saved file. This local variable hides the field of the
		// same name, so the snapshot bitmap is left alone.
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
	
	/**
	 * @see {@link IWeiboHandler.Response#onResponse}
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		// Codes other than these three produce no toast.
		switch(baseResp.errCode){
		case WBConstants.ErrorCode.ERR_OK:
			Toast.makeText(mContext, mContext.getString(R.string.share_success), 500).show();
			// The file is deleted on success, but filePath still names it. onDestroy's exists
			// check then skips it.
			FileUtil.deleteFile(filePath);
			break;
		case WBConstants.ErrorCode.ERR_CANCEL:
			Toast.makeText(mContext, mContext.getString(R.string.share_cancel), 500).show();
			break;
		case WBConstants.ErrorCode.ERR_FAIL:
			Toast.makeText(mContext, mContext.getString(R.string.share_fail), 500).show();
			break;
		}
	}

	//qq
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only this request code, with RESULT_OK, is passed to the QQ SDK. Other results and
		// cancellations are ignored here.
		if (requestCode == 10103 && resultCode == Activity.RESULT_OK) {
			Tencent.handleResultData(data, qZoneShareListener);

		}
	}
	/**
	 * Receives QQ share results. Each callback posts to the UI thread because toasts and finish()
	 * must run there.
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
		public void onError(final UiError e) {
			LogUtil.e("wxf", " e=" + e.toString());
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext, getResources().getString(
							R.string.share_error), 500).show();
				}
			});
		}

		@Override
		public void onComplete(Object response) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext, getResources().getString(
							R.string.share_success), 500).show();
					// A successful QQ share closes the screen, unlike the Weibo path, which only
					// shows a toast.
					finish();
				}
			});
		}
	};
	public PopupWindow getShareView() {
		final PopupWindow resultWindow = new PopupWindow();
		// A focusable popup takes key and touch focus, so the back key and touches go to it rather
		// than to the activity underneath.
		resultWindow.setFocusable(true);
		resultWindow.setContentView(menuView);
		// The popup fills the screen. Touches above the visible menu land on menuView and are
		// handled by the touch listener below.
		resultWindow.setWidth(LayoutParams.MATCH_PARENT);
		resultWindow.setHeight(LayoutParams.MATCH_PARENT);
		resultWindow.setFocusable(true);
		resultWindow.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0000000000);
		resultWindow.setBackgroundDrawable(dw);
		
		// popupWindow消失触发的事件
		resultWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				trans_iv.setVisibility(View.GONE);
			}
		});
		menuView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// pop_rl's top edge is the boundary. A finger lifted above it, for example y 200
				// with the top at 600, dismisses the menu, and a lift inside the menu does not.
				int height = menuView.findViewById(R.id.pop_rl).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						resultWindow.dismiss();
						trans_iv.setVisibility(View.GONE);
					}
				}
				// Returning true consumes every touch on menuView, so only the child icons' own
				// click listeners react to presses inside the menu.
				return true;
			}
		});
		return resultWindow;
	}
	
	private void qqShare(){
		// The image goes by file path and the text comes from getContent. The result comes back
		// through onActivityResult to qZoneShareListener.
		QQController.getInstance(this,this).sendMessage(
				getResources().getString(R.string.app_name),
				"http://www.share-app.example",
				getContent(),
				null,
				filePath,
				getResources().getString(R.string.app_name),
				qZoneShareListener);
	}
	
	/**
	 * Registered for Prefs.ACTION_SHARE_RESULT in onCreate, but it takes no action on receipt.
	 */
	BroadcastReceiver wechatReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};
	
	/**
	 * flag 0 sends to a single chat, and any other value sends to the timeline, as mapped in
	 * wechatShare.
	 */
	private void shareWechat(int flag){
		initWXAPI();
		if (!isSupported()) {
			LocalUtils.showToast(this, R.string.weixin_not_installed);
		} else {
			wechatShare(flag);
		}
	}
	
	
	public void initWXAPI() {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		mApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
		registerToWX();
	}

	/**
	 * 注册微信应用到微信终端
	 */
	private void registerToWX() {
		// 将该应用的appId注册到微信
		mApi.registerApp("YOUR_WEIXIN_APP_ID");
	}

	/**
	 * 判断微信是否已安装且支持调用
	 * 
	 * @return true 支持,false 不支持
	 */
	public boolean isSupported() {
		// Both checks must pass: the WeChat client must be installed and its API version
		// supported.
		return mApi.isWXAppInstalled() && mApi.isWXAppSupportAPI();
	}

	private void wechatShare(int flag) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "www.share-app.example";
		WXImageObject imgObj = new WXImageObject();
		// The media actually sent is imgObj, assigned to msg.mediaObject after construction. Its
		// bytes are set only when the snapshot bitmap exists.
		WXMediaMessage msg = new WXMediaMessage(webpage);
		
		if(bitmap != null){
			imgObj.imageData =CommonUtil.Bitmap2Bytes(bitmap);
		}
		msg.mediaObject = imgObj;
		msg.title = getShareTitle();
		msg.description =getContent();
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// Any flag other than 0 selects the timeline scene.
		req.scene = flag == 0 ?SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		mApi.sendReq(req);
	}
	
	private String getShareTitle(){
		String title = "";
		if(userInfo != null){
			// Heat is floored to an int for the title, so 123.7 shows as 123. The nickname is
			// prepended only when a user is stored.
			title = userInfo.getNickName()+getResources().getString(R.string.share_consume_heat)+"" +
			(int)Math.floor(totalHeat);
		}else{
			title = getResources().getString(R.string.share_consume_heat)+"" +
			(int)Math.floor(totalHeat);
		}
		
		return title;
	}
	
	/**
	 * Filled by initData and read by getContent.
	 */
	private float runDistance,rideDistance;
	/**
	 * Builds the share text from the same totals initData displayed: walk steps as an int, then
	 * run and ride distances divided by 1000 and rounded to two places (2345 becomes 2.345, then
	 * 2.35). The nickname leads only when a user is stored.
	 */
	private String getContent(){
		String sportString = "";
		if(userInfo != null){
			sportString = userInfo.getNickName()+getResources().getString(R.string.share_walk_lab)+
			String.format(getString(R.string.share_walk), (int)totalStep+"")+getResources().getString(R.string.share_run_lab)+
			String.format(getString(R.string.share_run_ride), LocalUtils.round(runDistance/1000,2)+"")+getResources().getString(R.string.share_ride_lab)+
			String.format(getString(R.string.share_run_ride), LocalUtils.round(rideDistance/1000,2)+"");
		}else{
			
			sportString = getResources().getString(R.string.share_walk_lab)+
			String.format(getString(R.string.share_walk), (int)totalStep+"")+getResources().getString(R.string.share_run_lab)+
			String.format(getString(R.string.share_run_ride), LocalUtils.round(runDistance/1000,2)+"")+getResources().getString(R.string.share_ride_lab)+
			String.format(getString(R.string.share_run_ride), LocalUtils.round(rideDistance/1000,2)+"");
		}
		
		return sportString;
	}
	
	
}
