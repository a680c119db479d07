/*
 * Shows the personal center screen: avatar, nickname, sex and today's target heat, plus total
 * distance and heat read from the local database, with taps leading to statistics screens, profile
 * settings, an input dialog and logout. onCreate builds the input dialog, wait dialog and database
 * helpers before initRes wires the views and fills the totals, and onResume reloads the user
 * record and target heat every time the screen returns. One dialog edits both the nickname and the
 * target heat, switched by dialogType, and its buttons are handled by the same onClick. Nickname
 * saves and avatar uploads both go through UpImagefromCut, whose network callback posts to the
 * handler, which refreshes the avatar and stores the user record. Logout first uploads sport, step
 * and target heat data in the background, then clears local state, asking first if GPS logging is
 * running.
 */
package com.solnonix.qzsport.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnonix.android.sdk.HttpApi;
import com.solnonix.android.sdk.NetManager;
import com.solnonix.android.sdk.db.DBManager;
import com.solnonix.android.sdk.db.TargetHeatInfoDbManager;
import com.solnonix.android.sdk.db.UserInfo;
import com.solnonix.android.sdk.lsn.OnResponseListener;
import com.solnonix.android.sdk.step.PedometerSettings;
import com.solnonix.android.sdk.utils.EncryptUtil;
import com.solnonix.android.sdk.utils.SharedPreferenceUtil;
import com.solnonix.qzsport.QzSportApplication;
import com.solnonix.qzsport.R;
import com.solnonix.qzsport.common.Common;
import com.solnonix.qzsport.fragments.SportCenterFragment;
import com.solnonix.qzsport.lsn.DialogCallBack;
import com.solnonix.qzsport.utils.CamerManager;
import com.solnonix.qzsport.utils.CommonUtil;
import com.solnonix.android.sdk.utils.LocalUtils;
import com.solnonix.android.sdk.utils.TargetUtils;
import com.solnonix.qzsport.utils.DialogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.utils.LogUtil;
import com.tendcloud.tenddata.TCAgent;

/**
 * 我的界面
 * 
 */
public class PersonCenterActivity extends BaseServiceActivity implements
		View.OnClickListener {
	private RelativeLayout my_heat_rl, my_score_rl, my_distance_rl,
			my_total_heat_rl, dialog_rl;
	private TextView my_heat_num_tv, my_distance_num_tv, name_tv,
			my_total_heat_num_tv, advise_tv, title_tv;
	private Intent intent;
	private Dialog targetDialog;
	private Button logout_btn, cancel_btn, ok_btn;
	private ImageView setting_iv, head_iv, sex_iv;
	private EditText target_et;
	/**
	 * Message codes that the UpImagefromCut callback sends to the handler for a successful or
	 * failed profile update.
	 */
	public final int UPLOAD_IMG_SUCCESS = 8720;
	public final int UPLOAD_IMG_FAIL = 8721;
	private CamerManager mCamerManager;
	private ProgressDialog progress;
	private double targetHeat;
	private DBManager dbManager;
	private int dialogType = 0; // 0昵称、1目标热量

	/**
	 * Null when no user record is stored; initData reloads it on each resume, and the avatar and
	 * nickname paths in onClick check it before use.
	 */
	private UserInfo userInfo;
	private PedometerSettings pedSetting;

	/**
	 * Created as a field on the thread that builds the activity, so network callbacks from
	 * UpImagefromCut can touch views by posting here. The wait dialog is dismissed for every
	 * message before the switch runs.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			progress.dismiss();
			switch (msg.what) {
			case UPLOAD_IMG_SUCCESS:
				hideLoadingView();
				// The icon URL is built from the MD5 of the user id plus ".png", so a new upload
				// keeps the same URL as the old one. It is set only when an image was uploaded
				// (msg.obj is its path); a nickname change keeps the stored icon.
				if (msg.obj != null) {
					userInfo.setHeadIcon(HttpApi.IMG_HEAD_URL	+ EncryptUtil.md5(SharedPreferenceUtil
							.getUserId(mContext)) + ".png");
				}
				// Both caches are cleared because the icon URL stays the same after an upload, so
				// a cached copy would otherwise keep showing the old image.
				ImageLoader.getInstance().clearMemoryCache();
				ImageLoader.getInstance().clearDiskCache();
				CommonUtil.displayHead(R.drawable.ic_default_icon,userInfo.getHeadIcon(), head_iv);
				// Stores the updated record so the next initData on resume reads the new nickname
				// and icon.
				dbManager.saveOrUpdateUserInfo(userInfo);
				name_tv.setText(userInfo.getNickName());
				break;
			case UPLOAD_IMG_FAIL:
				hideLoadingView();
				Toast.makeText(mContext, getString(R.string.update_fail), 500)
						.show();
				break;
			default:
				break;
			}

		};

	};
	private TargetHeatInfoDbManager targetDbManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_center);
		// createDialog also assigns target_et, advise_tv and title_tv, which onClick uses, so it
		// must run before any click can arrive.
		targetDialog = createDialog();
		targetDbManager=TargetHeatInfoDbManager.getInstance(this);
		progress = DialogUtil.createWaitDialog(this, getResources().getString(R.string.my_update_hint));
		dbManager = DBManager.getInstance(this);
		// Supplies the sex used for the icon when no user record exists.
		pedSetting = new PedometerSettings(PreferenceManager.getDefaultSharedPreferences(this));
		// Must be set before initRes, which passes mContext to the total distance and heat
		// queries.
		mContext = this;
		initRes();

	}

	private void initRes() {
		logout_btn = (Button) findViewById(R.id.logout_btn);
		logout_btn.setOnClickListener(this);
		setting_iv = (ImageView) findViewById(R.id.setting_iv);
		setting_iv.setOnClickListener(this);
		my_heat_rl = (RelativeLayout) findViewById(R.id.my_heat_rl);
		my_heat_rl.setOnClickListener(this);
		my_score_rl = (RelativeLayout) findViewById(R.id.my_score_rl);
		my_score_rl.setOnClickListener(this);
		my_distance_rl = (RelativeLayout) findViewById(R.id.my_distance_rl);
		my_distance_rl.setOnClickListener(this);
		my_total_heat_rl = (RelativeLayout) findViewById(R.id.my_total_heat_rl);
		my_total_heat_rl.setOnClickListener(this);
		my_total_heat_num_tv = (TextView) findViewById(R.id.my_total_heat_num_tv);
		getTitleBar().setBackColor(Color.TRANSPARENT);
		getTitleBar().setTitle(getString(R.string.my_title));
		getTitleBar().setTitleColor(
				getResources().getColor(R.color.setting_color));
		getTitleBar().setLeftIcon(R.drawable.blue_arrow_left, this);
		head_iv = (ImageView) findViewById(R.id.head_iv);
		head_iv.setOnClickListener(this);
		sex_iv = (ImageView) findViewById(R.id.sex_iv);
		name_tv = (TextView) findViewById(R.id.name_tv);
		name_tv.setOnClickListener(this);
		my_heat_num_tv = (TextView) findViewById(R.id.my_heat_num_tv);
		my_distance_num_tv = (TextView) findViewById(R.id.my_distance_num_tv);
		mCamerManager = new CamerManager(this);
		// The logout button is shown only while logged in.
		if (SharedPreferenceUtil.isLogin(this)) {
			logout_btn.setVisibility(View.VISIBLE);
		} else {
			logout_btn.setVisibility(View.GONE);
		}
		float totalDistance = DBManager.getInstance(mContext).queryTotalDistance(mContext);
		float totalHeat = DBManager.getInstance(mContext).queryTotalHeat(mContext);
		LogUtil.d("wxf", "p,totalDistance="+totalDistance);
		// Divides the stored distance by 1000 and rounds to two decimals before splitDot formats
		// it, e.g. 12340 becomes 12.34.
		my_distance_num_tv.setText(String.format(
				getString(R.string.share_run_ride),TargetUtils.splitDot(LocalUtils.round(
						(totalDistance / 1000), 2))));
		// Total heat is rounded to one decimal, e.g. 87.25 becomes about 87.3.
		my_total_heat_num_tv.setText(String.format(
				getResources().getString(R.string.heat_unit),
				TargetUtils.splitDot(LocalUtils.round(totalHeat, 1))));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here, not in onCreate, lets changes made on the login or profile screens
		// appear when the user comes back.
		initData();
	}

	private void initData() {
		userInfo = DBManager.getInstance(mContext).findUserInfo();
		if (userInfo != null) {
			name_tv.setText(userInfo.getNickName());
			// An empty icon string shows the bundled default instead of asking the loader for a
			// URL.
			if (userInfo.getHeadIcon().length() == 0) {
				head_iv.setImageResource(R.drawable.ic_default_icon);
			} else {
				CommonUtil.displayHead(R.drawable.ic_default_icon, userInfo.getHeadIcon(), head_iv);
			}
			// Sex 0 shows the woman icon; any other value shows the man icon.
			if (userInfo.getSex() == 0) {
				sex_iv.setImageResource(R.drawable.my_woman);
			} else {
				sex_iv.setImageResource(R.drawable.man);
			}
		} else {
			if (pedSetting.getSex() == 0) {
				sex_iv.setImageResource(R.drawable.my_woman);
			} else {
				sex_iv.setImageResource(R.drawable.man);
			}
			name_tv.setText(getResources().getString(R.string.nologin));
			head_iv.setImageResource(R.drawable.my_head_icon);
		}
		/**
		 * 目标热量
		 */
		targetHeat = targetDbManager.getTodayTargetHeat();
		// A stored value of 0 counts as unset, so 500 is shown and used to prefill the dialog;
		// entering 500 later still writes it, since the stored 0 differs.
		if (targetHeat == 0) {
			targetHeat = 500;
		}
		// The cast truncates, so a target of 350.7 shows as 350.
		my_heat_num_tv.setText(String.format(
				getString(R.string.heat_unit), (int)(targetHeat)));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_iv:// 头像设置
			TCAgent.onEvent(this, "personal_center", "pc_head");
			// Changing the avatar needs a user record; without one, the user is offered the login
			// screen instead.
			if (userInfo != null) {
				mCamerManager.showMenu(findViewById(R.id.main));
			} else {
				DialogUtil.createDialog(this, getString(R.string.tip),
						getString(R.string.tip_login), new DialogCallBack() {

							@Override
							public void ok() {
								Intent intent = new Intent(mContext,
										LoginActivity.class);
								startActivity(intent);
							}

							@Override
							public void cancel() {
							}
						}, getString(R.string.login_btn),
						getString(R.string.cancel));

			}

			break;
		case R.id.setting_iv:
			TCAgent.onEvent(this, "personal_center", "pc_settings");
			Intent intent = new Intent(this, ProfileActivity.class);
			intent.putExtra("personCenter", true);
			startActivity(intent);
			break;
		case R.id.name_tv:
			// The dialog opens only when a user record exists, but the window size is applied
			// either way; its height is 140 here because the advice text is hidden.
			dialogType = 0;
			title_tv.setText(getResources().getString(R.string.nick_set));
			advise_tv.setVisibility(View.GONE);
			target_et.setInputType(InputType.TYPE_CLASS_TEXT);
			if (targetDialog != null) {
				if(userInfo!=null){
				target_et.setText(userInfo.getNickName());
				CharSequence name_text = target_et.getText();
				// Moves the cursor to the end of the text so typing appends to the current value.
				if (name_text instanceof Spannable) {
					Spannable name_spanText = (Spannable) name_text;
					Selection.setSelection(name_spanText,
							name_text.length());
				}
				targetDialog.show();
				}
			}
			WindowManager.LayoutParams name_lp =targetDialog.getWindow().getAttributes();
			targetDialog.getWindow().setGravity(Gravity.CENTER);
			// Sizes scale with Common.PROPORTION, e.g. a PROPORTION of 2 gives a 480 by 280
			// window.
			name_lp.width = (int)(Common.PROPORTION * 240);
			name_lp.height = (int)(Common.PROPORTION * 140);
			targetDialog.getWindow().setAttributes(name_lp);
			break;
		// Prefills the truncated current target, allows only digits and uses the taller 180 height
		// so the advice line fits.
		case R.id.my_heat_rl:
			advise_tv.setVisibility(View.VISIBLE);
			TCAgent.onEvent(this, "personal_center", "pc_heat_target");
			dialogType = 1;
			title_tv.setText(getResources().getString(R.string.heat_set));
			target_et.setText(new StringBuilder().append((int)targetHeat).toString());
			target_et.setInputType(InputType.TYPE_CLASS_NUMBER);
			target_et.setHint("有效值1~9999");
			target_et.requestFocus();
			CharSequence text = target_et.getText();
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText,
						text.length());
			}
			if (targetDialog != null) {
				targetDialog.show();
			}
			WindowManager.LayoutParams lp =targetDialog.getWindow().getAttributes();
			targetDialog.getWindow().setGravity(Gravity.CENTER);
			lp.width = (int)(Common.PROPORTION * 240);
			lp.height = (int)(Common.PROPORTION * 180);
			targetDialog.getWindow().setAttributes(lp);
			// The advised heat comes from the "others" preferences; 0 counts as unset and is
			// replaced by 500.
			float advise_heat = SharedPreferenceUtil.getFloat("others", mContext, "advise_heat");
			if(advise_heat == 0){
				advise_heat = 500;
			}
			advise_tv.setText(String.format(getResources().getString(R.string.advise_heat_str), new StringBuilder().append(advise_heat).toString()));
			break;
		case R.id.my_score_rl:// 总积分
			TCAgent.onEvent(this, "personal_center", "pc_score");
			this.intent = new Intent(this, TotalScoreShareActivity.class);
			startActivity(this.intent);
			break;
		case R.id.my_distance_rl:// 总里程
			TCAgent.onEvent(this, "personal_center", "pc_distance");
			this.intent = new Intent(this, DistanceStatisticsActivity.class);
			startActivity(this.intent);
			break;
		case R.id.my_total_heat_rl:// 总热量
			TCAgent.onEvent(this, "personal_center", "pc_heat");
			this.intent = new Intent(this, HeatStatisticsActivity.class);
			startActivity(this.intent);
			break;
		case R.id.logout_btn:
			TCAgent.onEvent(this, "personal_center", "pc_logout");
			doBackupAndLogout();
			break;
		case R.id.ok_btn:// 输入dialog确定：昵称或目标热量
			String heat = target_et.getText().toString();
			// Nickname branch: an empty name keeps the dialog open. Otherwise the name is set on
			// userInfo and sent with a null image, so the handler keeps the stored icon.
			if (dialogType == 0) {
				heat = target_et.getText().toString();
				if(heat.length() == 0){
					Toast.makeText(mContext,getString(R.string.nick_empty), 500).show();
					break;
				}
				progress.show();
				userInfo.setNickName(heat);
				UpImagefromCut(null);
			} else {
				// Target branch: each failed check breaks out before the dismiss below, leaving
				// the dialog open for correction.
				if (heat.length() == 0) {
					Toast.makeText(mContext,getString(R.string.target_heat_empty), 500).show();
					break;
				}
				// Limiting the text to four digits before parsing keeps parseInt within range;
				// "10000" fails here and "0" fails the range check below.
				if (heat.length() > 4) {
					Toast.makeText(mContext,getString(R.string.target_valid_heat), 500).show();
					break;
				}
				Integer newTargetHeat = Integer.parseInt(heat);
				if (newTargetHeat > 0 && newTargetHeat <= 9999) {
					targetHeat = newTargetHeat;
					my_heat_num_tv.setText(String.format(getString(R.string.heat_unit), heat));
					// Writes and raises the notify flag only when the value changed, so
					// re-entering the stored target does nothing.
					if (targetDbManager.getTodayTargetHeat() != Double.parseDouble(heat)) {
						targetDbManager.setTodayTargetHeat(Double.parseDouble(heat));
						SharedPreferenceUtil.setNotifyTargetHeat(mContext, true);
					}
				} else {
					Toast.makeText(mContext,getString(R.string.target_valid_heat), 500).show();
					break;
				}
			}
			// Reached only after valid input; for a nickname the dialog closes before the network
			// result arrives.
			targetDialog.dismiss();
			break;
		case R.id.cancel_btn:// 取消输入dialog
			targetDialog.dismiss();
			break;
		case R.id.title_bar_iv_left:
			finish();
			break;
		}
	}


	/**
	 * Runs the uploads on a background thread and the logout on the main thread in onPostExecute,
	 * so logout happens whether the backup succeeds, fails or throws.
	 */
	private void doBackupAndLogout() {
		// 总是备份数据，不管网络是否可用
		showLoadingView("备份中...");
		new AsyncTask<Integer, Integer, Boolean>() {
			@Override
			protected Boolean doInBackground(Integer... params) {
				try {
					boolean isSyncSportData = DBManager.getInstance(PersonCenterActivity.this)
							.uploadSyncSportData(null);
					boolean isSyncStepData = DBManager.getInstance(PersonCenterActivity.this)
							.uploadSyncStepData(null);
					boolean isSyncTargetHeatsData=DBManager.getInstance(PersonCenterActivity.this).uploadTargetHeatsData(null);
					// The backup time is recorded only when all three uploads report success.
					if (isSyncSportData && isSyncStepData && isSyncTargetHeatsData) {
						SharedPreferenceUtil.setLastBackupDataTime(
								PersonCenterActivity.this,
								System.currentTimeMillis());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// Logout runs before the update broadcast, then the loading view is hidden.
				doLogout();
				sendBroadcast(new Intent(SportCenterFragment.UPDATE_DATA_ACTION));
				hideLoadingView();
				super.onPostExecute(result);
			}
		}.execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("zc", "resultCode--->" + resultCode);
		// Camera and gallery results are passed to CamerManager; only the REQ_CROP result yields
		// an image path, which is uploaded when non-null. Any result other than RESULT_OK calls
		// delOldUrl instead.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CamerManager.REQ_CAMERA:// 拍照
				mCamerManager.cropCameraResult();
				break;
			case CamerManager.REQ_GALLERY:// 相册
				mCamerManager.cropGalleryResult(data);
				break;
			case CamerManager.REQ_CROP:// 裁剪
				mCamerManager
						.cropPhotoResult(
								new CamerManager.IImageSelectedLisenterString() {

									@Override
									public void onSelected(String imgPath) {
										if (imgPath != null) {
											UpImagefromCut(imgPath);
										}
									}
								});
				break;

			}
		} else {
			mCamerManager.delOldUrl();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Sends the whole userInfo with an optional image path; null means a nickname-only update. The
	 * path rides along as msg.obj so the handler knows whether to set the new icon URL.
	 */
	protected void UpImagefromCut(String data) {
		showLoadingView("上传图片中");
		NetManager.getInstance(this).doUpdateProfile(userInfo, data,
				new OnResponseListener<String>() {
					@Override
					public void onInternError(int errorCode, String errorMessage) {
						handler.sendEmptyMessage(UPLOAD_IMG_FAIL);
					}

					@Override
					public void onComplete(boolean isOK, String result,
							int errorCode, String errorMsg) {
						if (isOK) {
							// Message.obtain reuses pooled messages; sendToTarget delivers it to
							// the handler's thread.
							Message.obtain(handler, UPLOAD_IMG_SUCCESS, data).sendToTarget();
						} else {
							handler.sendEmptyMessage(UPLOAD_IMG_FAIL);
						}
					}
				});
	}

	private void doLogout() {
		// When getGpsLoggingState returns 1, the user is asked before logging stops; any other
		// value logs out at once.
		if (mLoggerServiceManager.getGpsLoggingState() != 1) {
			// Clears the log status, the pedometer records and the database helper, closes the
			// app's tracked activities and opens MainActivity with a fade-out.
			SharedPreferenceUtil.clearLogStatus(PersonCenterActivity.this);
			//清除记步流水
			mPedometer.clearAll();
			DBManager.getInstance(mContext).destroy();
			((QzSportApplication)getApplication()).removeActivity(PersonCenterActivity.this);
			((QzSportApplication)getApplication()).exitAllActivity();
			startActivity(new Intent(PersonCenterActivity.this, MainActivity.class));
			PersonCenterActivity.this.finish();
			overridePendingTransition(-1, android.R.anim.fade_out);
		} else {
			new AlertDialog.Builder(PersonCenterActivity.this)
			.setTitle("提示")
			.setMessage("当前有任务在身喔，是否立即停止任务？")
			.setPositiveButton("立即停止",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							// Stops GPS logging first, then runs the same teardown as the direct
							// branch.
							mLoggerServiceManager.stopGPSLogging();
							SharedPreferenceUtil
									.clearLogStatus(PersonCenterActivity.this);
							mPedometer.clearAll();
							DBManager.getInstance(mContext).destroy();
							((QzSportApplication)getApplication()).removeActivity(PersonCenterActivity.this);
							((QzSportApplication)getApplication()).exitAllActivity();
							startActivity(new Intent(PersonCenterActivity.this, MainActivity.class));
							PersonCenterActivity.this.finish();
							overridePendingTransition(-1, android.R.anim.fade_out);
						}
					})
			.setNegativeButton("再玩会",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
						}
					}).show();
		}
	}

	/**
	 * Inflates the shared input view, binds its fields and buttons to this activity, and sets a
	 * default 240 by 180 scaled size. The keyboard is kept visible and the window resizes around
	 * it.
	 */
	public Dialog createDialog() {
		dialog_rl = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_input_view, null);
		target_et = (EditText) dialog_rl.findViewById(R.id.target_et);
		advise_tv =  (TextView) dialog_rl.findViewById(R.id.advise_tv);
		title_tv =  (TextView) dialog_rl.findViewById(R.id.title_tv);
		ok_btn = (Button) dialog_rl.findViewById(R.id.ok_btn);
		ok_btn.setOnClickListener(this);
		cancel_btn = (Button) dialog_rl.findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(this);

		Dialog dialog = new Dialog(this, R.style.QuitDialog);
		Window dialogWindow = dialog.getWindow();
		dialog.setContentView(dialog_rl);
		WindowManager.LayoutParams lp =dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.width = (int)(Common.PROPORTION * 240);
		lp.height = (int)(Common.PROPORTION * 180);
		dialogWindow.setAttributes(lp);
		dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		return dialog;
	}

}
