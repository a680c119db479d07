/*
 * Shows a share dialog whose text, image and web page fields come from the launching intent, and
 * wires three share items plus a cancel button. Each share item passes the same fields to the
 * SNSController singleton's sendText with a different SHARE_MEDIA target. A result comes back
 * either through the listener into responseShare, or as an ACTION_SHARE_RESULT broadcast (sent by
 * SnsShareResultActivity) that a receiver reads while the activity is resumed. The cancel button
 * and both WEIXIN items close the dialog at once with a slide-down animation, while the QQ item
 * leaves it open until a result closes it.
 */
package com.solnonix.qzsport.sns;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.solnonix.qzsport.R;
import com.solnonix.qzsport.constant.Prefs;
import com.solnonix.android.sdk.utils.LocalUtils;

import main.java.com.pajk.sns.SHARE_MEDIA;
import main.java.com.pajk.sns.SNSController;
import main.java.com.pajk.sns.SnsErrorCode;
import main.java.com.pajk.sns.lsn.OnSnsResponseListener;
import main.java.com.pajk.sns.qq.QQController;
import main.java.com.pajk.sns.weixin.WeiXinController;

public class SnsShareActivity extends Activity{

	/**
	 * 1.分享标题
	 * 2.分享内容
	 * 3.分享的图片链接
	 * 4.分享的网页链接
	 * 5.分享的网页链接对应的缩略图
	 */
	public static final String EXTRA_DLG_MESSAGE = "dlg_message";
	/**
	 * Intent extra keys set by the caller; onCreate reads all as strings except
	 * EXTRA_SHARE_WEB_PAGE_THUMB, which it reads as a Parcelable Bitmap.
	 */
	public static final String EXTRA_DLG_TITLE = "dlg_title";
	public static final String EXTRA_SHARE_TITLE = "share_title";
	public static final String EXTRA_SHARE_CONTENT = "share_content";
	public static final String EXTRA_SHARE_IMAGE_URL = "share_image_url";
	public static final String EXTRA_SHARE_IMAGE_LOCAL = "share_image_local";
	public static final String EXTRA_SHARE_WEB_PAGE = "share_web_page";
	public static final String EXTRA_SHARE_WEB_PAGE_THUMB = "share_web_page_thumb";
	/**
	 * Filled once in onCreate; an extra the caller did not set stays null and is handed to
	 * sendText unchanged.
	 */
	private String dlgTitle = null;
	private String dlgMessage = null;
	private String shareTitle = null;
	private String shareContent = null;
	private String shareImageUrl = null;
	private String shareImageLocal = null;
	private String shareWebPage = null;
	private Bitmap thumb = null;
	private final static int MESSAGE_TOAST = 0x01;
	/**
	 * Created with the activity on its main thread, so a toast posted here from any listener
	 * thread is shown on that thread.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_TOAST:
				LocalUtils.showToast(SnsShareActivity.this,(String)(msg.obj));
				break;
			}
		}
	};
	private Button share_dlg_btn_cancel;
	/**
	 * 微信分享操作
	 */
	private LinearLayout share_dlg_item_wechat;
	/**
	 * 微信朋友圈分享
	 */
	private LinearLayout share_dlg_item_wxcircle;
	/**
	 * QQ分享操作
	 */
	private LinearLayout share_dlg_item_qq;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must contain the four ids initViews looks up, or the casts and later
		// setOnClickListener calls fail.
		setContentView(R.layout.sns_share_dialog);
		dlgTitle = getIntent().getStringExtra(EXTRA_DLG_TITLE);
		dlgMessage = getIntent().getStringExtra(EXTRA_DLG_MESSAGE);
		shareTitle = getIntent().getStringExtra(EXTRA_SHARE_TITLE);
		shareContent = getIntent().getStringExtra(EXTRA_SHARE_CONTENT);
		shareImageUrl = getIntent().getStringExtra(EXTRA_SHARE_IMAGE_URL);
		shareImageLocal = getIntent().getStringExtra(EXTRA_SHARE_IMAGE_LOCAL);
		shareWebPage = getIntent().getStringExtra(EXTRA_SHARE_WEB_PAGE);
		thumb = getIntent().getParcelableExtra(EXTRA_SHARE_WEB_PAGE_THUMB);
		// Initialised before the views are wired so every click handler finds a ready controller.
		mSnsController =  SNSController.getInstance(SnsShareActivity.this);
		mSnsController.initAll();
		// initViews must come first: initDatas sets listeners on the fields it fills, which are
		// still null before it.
		initViews();
		initDatas();
	}
	

	@Override
	public void finish() {
		super.finish();
	}


	@Override
	protected void onResume() {
		// Registered here and unregistered in onPause, so results are only heard while the dialog
		// is in front; the two calls must stay paired, since unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		registerReceiver(myBroadcastReceiver,new IntentFilter(Prefs.ACTION_SHARE_RESULT));
		super.onResume();
	}


	@Override
	protected void onPause() {
		unregisterReceiver(myBroadcastReceiver);
		super.onPause();
	}


	private void initViews(){
		share_dlg_item_wechat = (LinearLayout)this.findViewById(R.id.share_dlg_item_wechat);
		share_dlg_item_wxcircle = (LinearLayout)this.findViewById(R.id.share_dlg_item_wxcircle);
		share_dlg_item_qq = (LinearLayout)this.findViewById(R.id.share_dlg_item_qq);
		share_dlg_btn_cancel  = (Button)this.findViewById(R.id.share_dlg_btn_cancel);
	}
	
	private void initDatas(){
		share_dlg_btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SnsShareActivity.this.finish();
				// Called after finish so the closing uses these animations instead of the default
				// transition.
				SnsShareActivity.this.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
			}
		});

		// Hiding the QQ item up front means its click handler needs no support check, unlike the
		// two WEIXIN items, which check at click time.
		if(!QQController.isSupported(SnsShareActivity.this)){
			share_dlg_item_qq.setVisibility(View.GONE);
		}
		
		share_dlg_item_wechat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!WeiXinController.getInstance(SnsShareActivity.this).isSupported()){
					LocalUtils.showToast(SnsShareActivity.this, R.string.weixin_not_installed);
				}else{
					mSnsController.sendText(shareTitle,shareContent,shareImageUrl,shareImageLocal,shareWebPage,thumb,SHARE_MEDIA.WEIXIN,new OnSnsResponseListener() {
						
						@Override
						public void response(SnsErrorCode responseCode, String errorMessage) {
							responseShare(responseCode,errorMessage);
						}
					});
				}
				// Runs whether the share was sent or only the not-installed toast shown; a later
				// result still reaches responseShare through the listener.
				SnsShareActivity.this.finish();
				SnsShareActivity.this.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
			}
		});
		share_dlg_item_wxcircle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!WeiXinController.getInstance(SnsShareActivity.this).isSupported()){
					LocalUtils.showToast(SnsShareActivity.this, R.string.weixin_not_installed);
				}else{
					// Same fields as the WEIXIN item; only the SHARE_MEDIA target differs.
					mSnsController.sendText(shareTitle,shareContent,shareImageUrl,shareImageLocal,shareWebPage,thumb,SHARE_MEDIA.WEIXIN_CIRCLE,new OnSnsResponseListener() {
						
						@Override
						public void response(SnsErrorCode responseCode, String errorMessage) {
							responseShare(responseCode,errorMessage);
						}
					});
				}
				
				SnsShareActivity.this.finish();
				SnsShareActivity.this.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
			}
		});
		share_dlg_item_qq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No finish here: the dialog stays open until responseShare or the broadcast
				// receiver closes it on success or cancel.
				mSnsController.sendText(shareTitle,shareContent,shareImageUrl,shareImageLocal,shareWebPage,thumb,SHARE_MEDIA.QQ,new OnSnsResponseListener() {
					
					@Override
					public void response(SnsErrorCode responseCode, String errorMessage) {
						responseShare(responseCode,errorMessage);
					}
				});
			}
		});
	}
	
	/**
	 * Set in onCreate and read by all three share click handlers.
	 */
	private SNSController mSnsController;
	
	private void responseShare(SnsErrorCode responseCode,
			String errorMessage) {
		// SUCCESS toasts toast_share_success and closes; FAILED toasts the SDK's errorMessage and
		// keeps the dialog open for another try; any other code toasts toast_share_cancel and
		// closes.
		if(SnsErrorCode.SUCCESS == responseCode){
			Message.obtain(myHandler, MESSAGE_TOAST, getString(R.string.toast_share_success)).sendToTarget();
			this.finish();
		}else if(SnsErrorCode.FAILED == responseCode){
			Message.obtain(myHandler, MESSAGE_TOAST, errorMessage).sendToTarget();
		}else{
			Message.obtain(myHandler, MESSAGE_TOAST, getString(R.string.toast_share_cancel)).sendToTarget();
			this.finish();
		}
	}


	/**
	 * The code extra defaults to -1, which matches no ordinal, so such a broadcast does nothing;
	 * SUCCESS and CANCEL close the dialog and FAILED leaves it open. Ordinals are compared because
	 * SnsShareResultActivity sends ordinal() values as int extras.
	 */
	private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(Prefs.ACTION_SHARE_RESULT.endsWith(action)){
				int code = intent.getIntExtra(Prefs.EXTRA_CODE, -1);
				intent.getStringExtra(Prefs.EXTRA_MESSAGE);
				if(code == SnsErrorCode.SUCCESS.ordinal()){
					SnsShareActivity.this.finish();
				}else if(code == SnsErrorCode.FAILED.ordinal()){
					
				}else if(code == SnsErrorCode.CANCEL.ordinal()){
					SnsShareActivity.this.finish();
				}
			}
		}
	};
}
