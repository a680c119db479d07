/*
 * Builds the settings screen: it fills the title bar, version label, last-backup line and two
 * toggles whose states are kept in the "others" preferences. Every row, the popup's buttons and
 * the title bar's back icon route taps to the one onClick switch. A version check runs through
 * NetManager, whose callback stores the parsed AppUpdate in appUpdate and posts a code to handler,
 * which then shows a dialog or a toast. The Pedometer is created in onCreate, connected in
 * onResume and disconnected in onPause, so it is only held while the screen is in the foreground.
 */
package com.solnonix.qzsport.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;

import com.solnonix.android.sdk.NetManager;
import com.solnonix.android.sdk.db.DBManager;
import com.solnonix.android.sdk.entity.AppUpdate;
import com.solnonix.android.sdk.lsn.OnResponseListener;
import com.solnonix.android.sdk.step.Pedometer;
import com.solnonix.android.sdk.utils.LocalUtils;
import com.solnonix.android.sdk.utils.LogUtil;
import com.solnonix.android.sdk.utils.NotifyManager;
import com.solnonix.android.sdk.utils.SharedPreferenceUtil;
import com.solnonix.qzsport.R;
import com.solnonix.qzsport.fragments.SportCenterFragment;
import com.solnonix.qzsport.lsn.DialogCallBack;
import com.solnonix.qzsport.utils.DateUtil;
import com.solnonix.qzsport.utils.DialogUtil;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;

import org.codehaus.jackson.type.TypeReference;

public class SettingActivity extends BaseServiceActivity implements View.OnClickListener{

	private RelativeLayout version_rl,about_rl,advise_rl,comment_rl,intr_rl,sys_msg_rl,upload_data_rl;
	private TextView version_tv,upload_time_tv,noti_tip_tv;
	private PopupWindow popWindow;
	private TextView cancel_tv,upload_tv,delete_tv;
	private Intent intent;
	private ToggleButton msg_tb,noti_tb;
	/**
	 * Set when a check starts and cleared on NEW_VERSION or CHECK_ERROR. It
	 * keeps repeated taps from firing overlapping update requests.
	 */
	private boolean isChecking = false;
	/**
	 * Created in onCreate, so it exists before onResume first calls connect on it.
	 */
	Pedometer mPedometer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initRes();
		mPedometer = new Pedometer();
	}
	
	@Override
	protected void onResume() {
		// Pairs with disconnect in onPause, so each connect is matched by one disconnect.
		mPedometer.connect(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		mPedometer.disconnect(this);
		super.onPause();
	}

	private void initRes(){
		getTitleBar().setBackColor(Color.TRANSPARENT);
		getTitleBar().setTitle(getString(R.string.setting_title));
		getTitleBar().setTitleColor(getResources().getColor(R.color.setting_color));
		getTitleBar().setRightIcon(-1, null);
		getTitleBar().setLeftIcon(R.drawable.blue_arrow_left, this);
		version_tv = (TextView) findViewById(R.id.version_tv);
		// If the version lookup throws, the label keeps whatever text the layout gives it.
		try {
			String versionName = LocalUtils.getVersion(this);
			version_tv.setText(String.format(getString(R.string.setting_vesion_num), versionName));
		} catch (Exception e) {
			e.printStackTrace();
		}
		noti_tip_tv = (TextView) findViewById(R.id.noti_tip_tv);
		version_rl = (RelativeLayout) findViewById(R.id.version_rl);
		version_rl.setOnClickListener(this);
		about_rl = (RelativeLayout) findViewById(R.id.about_rl);
		about_rl.setOnClickListener(this);
		about_rl.setVisibility(View.GONE);
		advise_rl = (RelativeLayout) findViewById(R.id.advise_rl);
		advise_rl.setOnClickListener(this);
		advise_rl.setVisibility(View.GONE);
		intr_rl = (RelativeLayout) findViewById(R.id.intr_rl);
		intr_rl.setOnClickListener(this);
		comment_rl = (RelativeLayout) findViewById(R.id.comment_rl);
		comment_rl.setOnClickListener(this);
		sys_msg_rl = (RelativeLayout) findViewById(R.id.sys_msg_rl);
		sys_msg_rl.setOnClickListener(this);
		upload_data_rl = (RelativeLayout) findViewById(R.id.upload_data_rl);
		upload_data_rl.setOnClickListener(this);
		upload_time_tv = (TextView) findViewById(R.id.upload_time_tv);
		// A stored time of zero or less means no backup has been recorded, so the label is hidden
		// rather than showing a formatted date.
		long longTime = SharedPreferenceUtil.getLastBackupDataTime(this);
		if(longTime >0){
			String time = DateUtil.formatYYMMdd(longTime);
			upload_time_tv.setText(String.format(getResources().getString(R.string.upload_time), time));
			upload_time_tv.setVisibility(View.VISIBLE);
		}else{
			upload_time_tv.setVisibility(View.GONE);
		}
		// Reads the same key that the listener below writes, so the toggle shows its last saved
		// state when the screen reopens.
		boolean isNotifiMsg = SharedPreferenceUtil.getBoolean("others", this, "notification_msg");
		msg_tb = (ToggleButton) findViewById(R.id.msg_tb);
		msg_tb.setChecked(isNotifiMsg);
		// The listener is attached after setChecked, so restoring the saved state does not re-save
		// it or call JPush.
		msg_tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				// The choice is saved first, then JPush is resumed or stopped to match it.
				SharedPreferenceUtil.save("others", SettingActivity.this, "notification_msg", isChecked);
				if(isChecked){
					JPushInterface.resumePush(getApplicationContext());
				}else{
					JPushInterface.stopPush(getApplicationContext());
				}
			}
		});
		
		boolean isNotifi = SharedPreferenceUtil.getBoolean("others", this, "notification_step");
		noti_tb = (ToggleButton) findViewById(R.id.noti_tb);
		noti_tb.setChecked(isNotifi);
		noti_tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				// Sums today's walk steps between the day's start and end times for the current
				// moment, then shows that total in the steps notification.
				if(isChecked){// 开启状态栏进度通知提醒
					long mStepTotal = DBManager.getInstance(mContext).queryCommonWalkSteps(mContext, 
							com.solnonix.android.sdk.utils.DateUtil.getDayStartTimer(System.currentTimeMillis()),
							com.solnonix.android.sdk.utils.DateUtil.getDayEndTimer(System.currentTimeMillis()));
					NotifyManager.getInstance(SettingActivity.this).updateStepsNotify((int)mStepTotal);
				}else{
					// The id cancelled here has to match the id that updateStepsNotify posts, or the
					// notification stays visible.
					NotifyManager.getInstance(SettingActivity.this).getNotificationManager().cancel(NotifyManager.NOTIFY_ID_STEPS_UPDATE);
				}
				// The preference is saved after the notification has been shown or cancelled.
				SharedPreferenceUtil.save("others", SettingActivity.this, "notification_step", isChecked);
			}
		});
		initPopupWindow();
		// Below API 14 the toggle is hidden and a tip is shown in its place.
		if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){//小于4.0（14）
			noti_tip_tv.setVisibility(View.VISIBLE);
			noti_tb.setVisibility(View.GONE);
		} else {
			noti_tip_tv.setVisibility(View.GONE);
			noti_tb.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.version_rl:
			TCAgent.onEvent(this, "settings", "set_update");
			Toast.makeText(mContext, getString(R.string.version_check), 100).show();
			// Only starts a request when none is running; the toast above still shows on every
			// tap.
			if(!isChecking){
				checkVersion();
				isChecking = true ;
			}
			break;
		case R.id.about_rl:
			TCAgent.onEvent(this, "settings", "set_about");
			intent = new Intent(mContext,AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.advise_rl:
			TCAgent.onEvent(this, "settings", "set_feedback");
			intent = new Intent(mContext,AdviseActivity.class);
			startActivity(intent);
			break;
		case R.id.intr_rl:
			TCAgent.onEvent(this, "settings", "set_desc");
			intent = new Intent(mContext,WelcomeActivity.class);
			intent.putExtra("isSign", true);
			startActivity(intent);
			break;
		case R.id.sys_msg_rl:
			TCAgent.onEvent(this, "settings", "set_msg");
			break;
		case R.id.comment_rl:
			TCAgent.onEvent(this, "settings", "set_score");
			break;
		case R.id.upload_data_rl://备份
			TCAgent.onEvent(this, "settings", "set_bk");
			// Backup needs a logged-in user; otherwise it shows a toast and returns without
			// starting the service.
			if(!SharedPreferenceUtil.isLogin(this)){
				LocalUtils.showToast(this, R.string.toast_not_login);
				return;
			}
			// Starts the sync service by its action string; sync_auto false marks this as a run
			// the user asked for.
			Intent intent = new Intent("com.solnonix.qzsport.action_start_sync_sport_data");
			intent.putExtra("sync_auto", false);
			startService(intent);
			break;
		case R.id.btn_take_photo:
			popWindow.dismiss();
			break;
		// Deletes the local data in the background, then dismisses the popup.
		case R.id.btn_pick_photo:// handle local sportData
			doDeleteDataAndLogout();
			popWindow.dismiss();
			break;
		case R.id.btn_cancel:
			popWindow.dismiss();
			break;
		case R.id.title_bar_iv_left:
			finish();
			break;
		default:
			break;
		}
	}	
	
	/**
	 * Wipes the database off the main thread with deleteAll, then broadcasts UPDATE_DATA_ACTION on
	 * the main thread so its receivers can reload. doInBackground returns true whenever deleteAll
	 * returns, so the broadcast follows each completed delete.
	 */
	private void doDeleteDataAndLogout(){
		new AsyncTask<Integer, Integer, Boolean>(){
			protected Boolean doInBackground(Integer... params) {
				DBManager.getInstance(SettingActivity.this).deleteAll();
				return true;
			}
			
			protected void onPostExecute(Boolean result) {
				if(result){
					sendBroadcast(new Intent(SportCenterFragment.UPDATE_DATA_ACTION));
				}
				super.onPostExecute(result);
			}
		}.execute();
	
	}
	
	/**
	 * Message codes for handler. NEW_VERSION and CHECK_ERROR clear isChecking; NO_VERSION only
	 * shows a toast.
	 */
	public final int NEW_VERSION = 0x2210;
	public final int CHECK_ERROR = 0x2211;
	public final int NO_VERSION  = 0x2212;
	/**
	 * Written by the network callback before NEW_VERSION is posted, then read by handler.
	 */
	public AppUpdate appUpdate = null;
	
	/**
	 * Created with the no-argument constructor while the activity is built, so messages run on the
	 * main thread and can show dialogs and toasts.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NEW_VERSION:
				// isChecking is cleared before this null check, so a NEW_VERSION message that
				// arrives with a null appUpdate still lets a later check start.
				isChecking = false;
				if(appUpdate != null){
					int mCurVersion = LocalUtils.getVersionCode(SettingActivity.this);
					// Compares the server's version code with the installed one; for example, 12
					// against 11 opens the update dialog, while 11 against 11 posts NO_VERSION.
					if(appUpdate.getVersionCode() > mCurVersion){//有新版本，提示更新
						LogUtil.d("wxf", "new_version");
						DialogUtil.createDialog(SettingActivity.this, getString(R.string.version_title), 
							appUpdate.getVersionDes(),new DialogCallBack(){
							@Override
							public void ok() {
								//need download new apk
								Intent intent = new Intent("com.solnonix.qzsport.action_down_app_data");
								// The download service gets the APK URL and a file name made from
								// the version code, for example 12 gives "12.apk".
								intent.putExtra("apkUrl", appUpdate.getApkUrl());
								intent.putExtra("apkName", appUpdate.getVersionCode()+".apk");
								SettingActivity.this.startService(intent);
							}
							
							@Override
							public void cancel() {
							}
						}, getString(R.string.version_ok), getString(R.string.cancel));
					}else{
						// Re-posted to handler so the "no version" toast is shown in the
						// NO_VERSION case.
						handler.sendEmptyMessage(NO_VERSION);
					}
				}
				break;
				
			case CHECK_ERROR:
				isChecking = false;
				// Shows the same string as NO_VERSION, so a failed check and an up-to-date app
				// look alike to the user.
				Toast.makeText(getApplicationContext(), R.string.no_version, Toast.LENGTH_LONG).show();
				break;
				
			case NO_VERSION:
				Toast.makeText(getApplicationContext(), R.string.no_version, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			
		};
	};
	
	
	/**
	 * Failures reported by the network layer, a false isOK and a parse exception all end in
	 * CHECK_ERROR; a parsed response ends in NEW_VERSION. Each result goes through handler, so the
	 * UI work runs on the main thread.
	 */
	private void checkVersion(){
		NetManager.getInstance(this).doUpdateAppVersion(new OnResponseListener<String>() {
			
			@Override
			public void onInternError(int errorCode, String errorMessage) {
				handler.sendEmptyMessage(CHECK_ERROR);
			}
			
			@Override
			public void onComplete(boolean isOK, String result, int errorCode, String errorMsg) {
				if(isOK) {
					try {
						// appUpdate is assigned before NEW_VERSION is sent, so handler reads the
						// new object.
						appUpdate = objectMapper.readValue(result, new TypeReference<AppUpdate>(){});
						handler.sendEmptyMessage(NEW_VERSION);
					} catch (Exception e) {
						handler.sendEmptyMessage(CHECK_ERROR);
						LogUtil.e("wxf", e.toString());
					}
				} else {
					handler.sendEmptyMessage(CHECK_ERROR);
				}
			}
		});
	}
	
	/**
	 * Opens an APK file from a local path with an ACTION_VIEW intent and the package-archive MIME
	 * type.
	 */
	private void installAPK(String url){
		Uri intentUri = Uri.fromFile(new File(url));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(intentUri, "application/vnd.android.package-archive");
		startActivity(intent);
	}
	
	/**
	 * Builds the popup from the alert_dialog layout and points its three buttons at onClick. It is
	 * full width, as tall as its content, focusable and drawn over a half-transparent background.
	 */
	private void initPopupWindow() {
		popWindow = new PopupWindow(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		final View mMenuView = inflater.inflate(R.layout.alert_dialog, null);
		LinearLayout layout = (LinearLayout) mMenuView.findViewById(R.id.ll_show_del);
		TextView tip_title = (TextView) mMenuView.findViewById(R.id.tip_title);
		upload_tv = (TextView) mMenuView.findViewById(R.id.btn_take_photo);
		delete_tv = (TextView) mMenuView.findViewById(R.id.btn_pick_photo);
		cancel_tv = (TextView) mMenuView.findViewById(R.id.btn_cancel);
		
		tip_title.setText(getResources().getString(R.string.exit_tip));
		upload_tv.setText(getResources().getString(R.string.setting_upload));
		delete_tv.setText(getResources().getString(R.string.setting_del));
		delete_tv.setOnClickListener(this);
		cancel_tv.setOnClickListener(this);
		upload_tv.setOnClickListener(this);
		popWindow.setContentView(mMenuView);
		popWindow.setWidth(LayoutParams.MATCH_PARENT);
		popWindow.setHeight(LayoutParams.WRAP_CONTENT);
		popWindow.setFocusable(true);
		popWindow.setAnimationStyle(R.style.PopupAnimation);
		ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.transparent_50));
		popWindow.setBackgroundDrawable(dw);
		// On ACTION_UP, a touch above the top of pop_layout dismisses the popup; for example, with
		// the top at 600, a tap at y=300 dismisses it and one at y=700 does not. Returning true
		// consumes every touch on the content view.
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						popWindow.dismiss();
					}
				}
				return true;
			}
		});
		// The popup is built but not shown here.
		popWindow.dismiss();
	}
}
