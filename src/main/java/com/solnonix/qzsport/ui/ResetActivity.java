/*
 * Runs a two-step password reset screen: the user enters a phone number and requests an SMS code
 * through SMSSDK, then enters the code and a new password. SMSSDK results reach eventHandler,
 * which moves them to the UI thread and passes them to handler as message codes. handler swaps the
 * visible layouts and sets the flags that choose each step. isSendCode decides whether the button
 * requests a code or resets, and isVerSuccess lets a retry skip the code check and call NetManager
 * directly. An SMS receiver fills the code field when a code arrives.
 */
package com.solnonix.qzsport.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.solnonix.android.sdk.NetManager;
import com.solnonix.android.sdk.lsn.OnResponseListener;
import com.solnonix.qzsport.R;
import com.solnonix.qzsport.common.Constants;
import com.solnonix.qzsport.receiver.SMSReceiver;
import com.solnonix.qzsport.utils.CommonUtil;

public class ResetActivity extends BaseActivity implements android.view.View.OnClickListener {
	
	/**
	 * Message codes that eventHandler and doUpdatePwd send to handler; handler only needs them to
	 * differ from one another.
	 */
	public final int GET_CODE_SUCCESS = 0x2210;
	public final int GET_CODE_FAIL = 0x2211;
	public final int UPDATE_PWD_SUCCESS = 0x2212;
	public final int UPDATE_PWD_FAIL = 0x2213;
	public final int VER_CODE_SUCCESS = 0x2214;
	public final int VER_CODE_FAIL = 0x2215;
	
	private EditText phone_et, code_et, userpass_et;
	private Button send_btn;
	private ImageView pass_del_iv, phone_del_iv;
	private String type;
	/**
	 * isVerSuccess turns true once SMSSDK accepts the code, passInvisible is true while the
	 * password is masked, and isSendCode is true while the button still requests a code.
	 */
	private boolean isVerSuccess = false, passInvisible = true, isSendCode = true;
	private ProgressDialog progress;
	private EventHandler eventHandler;
	private RelativeLayout info_rl, phone_rl;
	private TextView info_tv;
	private LinearLayout input_ll;
	private BroadcastReceiver smsReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset);
		// The SDK is set up here, before onResume registers eventHandler with it.
		SMSSDK.initSDK(this, Constants.APPKEY,
				Constants.APPSECRET);
		initRes();
	}
	
	private void initRes(){
		pass_del_iv = (ImageView) findViewById(R.id.pass_del_iv);
		pass_del_iv.setOnClickListener(this);
		phone_del_iv = (ImageView) findViewById(R.id.phone_del_iv);
		phone_del_iv.setOnClickListener(this);
		
		// One dialog serves both steps; handler changes its message when the code has been sent.
		progress = new ProgressDialog(mContext);
		progress.setMessage(getString(R.string.reset_get_code));
		
		info_tv = (TextView) findViewById(R.id.info_tv);
		info_rl = (RelativeLayout) findViewById(R.id.info_rl);
		input_ll = (LinearLayout) findViewById(R.id.input_ll);
		phone_rl = (RelativeLayout) findViewById(R.id.phone_rl);
		send_btn = (Button) findViewById(R.id.send_btn);
		send_btn.setOnClickListener(this);
		
		getTitleBar().setBackColor(Color.TRANSPARENT);
		getTitleBar().setTitle(getString(R.string.reset_title));
		getTitleBar().setTitleColor(getResources().getColor(R.color.setting_color));
		getTitleBar().setRightIcon(-1, null);
		getTitleBar().setLeftIcon(R.drawable.blue_arrow_left, this);
		phone_rl.setVisibility(View.VISIBLE);
		info_tv.setText(getString(R.string.reset_info_hint));
		send_btn.setText(getString(R.string.reset_send_btn));
		
		phone_et = (EditText) findViewById(R.id.phone_et);
		// The clear icon for the phone field is shown only while the field has text.
		phone_et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length() == 0){
					phone_del_iv.setVisibility(View.GONE);
				}else {
					phone_del_iv.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		code_et = (EditText) findViewById(R.id.code_et);
		
		userpass_et = (EditText) findViewById(R.id.userpass_et);
		// The icon beside the password is shown only while there is text; onClick uses it to
		// switch masking on and off.
		userpass_et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length() == 0){
					pass_del_iv.setVisibility(View.GONE);
				}else {
					pass_del_iv.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		// SMSSDK results are passed to handler on the UI thread, because handler changes views.
		eventHandler = new EventHandler() {
			@Override
			public void afterEvent(final int event, final int result, Object data) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.d("wxf", "result="+result);
						if (result == SMSSDK.RESULT_COMPLETE) {
							if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
								//提交验证码成功
								if(result == SMSSDK.RESULT_COMPLETE){
									handler.sendEmptyMessage(VER_CODE_SUCCESS);
								}
							} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
								// 验证码已经发送成功
								handler.sendEmptyMessage(GET_CODE_SUCCESS);
							}
						} else {
							// A result other than COMPLETE or ERROR, or an event of another type,
							// sends no message, so the progress dialog stays up.
							if(result == SMSSDK.RESULT_ERROR){
								if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
									handler.sendEmptyMessage(GET_CODE_FAIL);
								}else if(event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE){
									handler.sendEmptyMessage(VER_CODE_FAIL);
								}
							}
						}
					}
				});
			}
		};
		
		// Fills code_et with a code read from an incoming SMS; it is registered in initRes and
		// unregistered in onDestroy.
		smsReceiver = new SMSReceiver(new SMSSDK.VerifyCodeReadListener() {
			
			@Override
			public void onReadVerifyCode(final String verifyCode) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.d("wxf", "verifyCode="+verifyCode);
						code_et.setText(verifyCode);
					}
				});
			}
		});
		
		registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The handler is registered in onResume and removed in onPause, so SDK results are handled
		// only while the screen is in the foreground.
		SMSSDK.registerEventHandler(eventHandler); //注册短信回调
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		SMSSDK.unregisterEventHandler(eventHandler); 
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(smsReceiver);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phone_del_iv:
			phone_et.setText("");
			break;
		case R.id.pass_del_iv:
			// Each tap flips between plain and masked text and swaps the icon to match.
			if(passInvisible){
				passInvisible = false;
				pass_del_iv.setImageResource(R.drawable.pass_visible);
				userpass_et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}else {
				pass_del_iv.setImageResource(R.drawable.pass_invisible);
				userpass_et.setTransformationMethod(PasswordTransformationMethod.getInstance());
				passInvisible = true;
			}
			// Changing the transformation method can move the cursor, so it is put back at the end
			// of the text.
			CharSequence text = userpass_et.getText();
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}
			break;
		case R.id.send_btn:
			// isSendCode becomes false only after a code is sent successfully, and backToSendStep
			// sets it true again.
			if(isSendCode){
				sendCode();
			}else {
				reset();
			}
			break;
		// The title arrow does the same as the back key: from the input step it returns to the
		// phone step, and from the phone step it closes the screen.
		case R.id.title_bar_iv_left:
			if(input_ll.getVisibility()==View.GONE){
				finish();
			}else {
				input_ll.setVisibility(View.GONE);
				phone_rl.setVisibility(View.VISIBLE);
				backToSendStep();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 发送验证码
	 */
	private void sendCode(){
		String mobile = phone_et.getText().toString();
		boolean isPhone = CommonUtil.isMobileNO(mobile);
		if(!isPhone){
			Toast.makeText(this, getString(R.string.reset_phone_error), 500).show();
		}else {
			progress.show();
			// The country code is fixed to 86, and only numbers that pass isMobileNO are sent.
			SMSSDK.getVerificationCode("86", mobile);
		}
	}
	
	private void reset(){
		String code = code_et.getText().toString();
		String pass = userpass_et.getText().toString();
		
		// The code is checked before the password, so when both are empty only the code error is
		// shown.
		if(TextUtils.isEmpty(code)){
			Toast.makeText(mContext, getString(R.string.reset_code_empty_error), 500).show();
		}else if(TextUtils.isEmpty(pass)){
			Toast.makeText(mContext, getString(R.string.reset_empty_pass), 500).show();
		}else {
			progress.show();
			// Once the code has been verified, a retry after a failed server update skips a new
			// check. For example, code accepted and server rejects, then the next tap calls
			// doUpdatePwd directly. Only backToSendStep clears the flag.
			if(isVerSuccess){
				doUpdatePwd();
			}else {
				// The phone row is hidden at this step, but phone_et still holds the number that
				// received the code.
				SMSSDK.submitVerificationCode("86", phone_et.getText().toString(), code_et.getText().toString());
			}
		}
	}
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_CODE_SUCCESS:
				progress.dismiss();
				// Switches to the second step: the phone row is hidden, the code and password
				// inputs are shown, and the button now resets.
				isSendCode = false;
				progress.setMessage(getString(R.string.reset_progress_hint));
				phone_rl.setVisibility(View.GONE);
				input_ll.setVisibility(View.VISIBLE);
				send_btn.setText(getResources().getString(R.string.reset_submit));
				break;
			case GET_CODE_FAIL:
				progress.dismiss();
				Toast.makeText(ResetActivity.this.mContext, getString(R.string.reset_get_code_error), 500).show();
				break;
			case UPDATE_PWD_SUCCESS:
				progress.dismiss();
				finish();
				break;
			case UPDATE_PWD_FAIL:
				progress.dismiss();
				Toast.makeText(ResetActivity.this.mContext, getString(R.string.reset_update_pwd_error), 500).show();
				break;
			// The dialog stays open here, and the password update result closes it.
			case VER_CODE_SUCCESS:
				isVerSuccess = true;
				doUpdatePwd();
				break;
			case VER_CODE_FAIL:
				progress.dismiss();
				Toast.makeText(ResetActivity.this.mContext, getString(R.string.reset_code_error), 500).show();
				break;
			}
		};
	};
	
	private void doUpdatePwd(){
		// Sends the phone number and new password to the server; a transport error and a false
		// result both become UPDATE_PWD_FAIL.
		NetManager.getInstance(mContext).doResetPwd(phone_et.getText().toString(), userpass_et.getText().toString(), new OnResponseListener<String>() {
			
			@Override
			public void onInternError(int errorCode, String errorMessage) {
				handler.sendEmptyMessage(UPDATE_PWD_FAIL);
			}
			
			@Override
			public void onComplete(boolean result, String data, int errorCode, String message) {
				// A false result also passes the server message on as msg.obj.
				if(result){
					handler.sendEmptyMessage(UPDATE_PWD_SUCCESS);
				}else {
					Message msg = handler.obtainMessage();
					msg.what = UPDATE_PWD_FAIL;
					msg.obj = message;
					handler.sendMessage(msg);
				}
			}
		});
	}
	
	/**
	 * Back on the phone step the button sends a code again, and an earlier code check no longer
	 * counts.
	 */
	private void backToSendStep() {
		// Both flags are reset and the button label restored, so the next tap requests a new code.
		isSendCode = true;
		isVerSuccess = false;
		send_btn.setText(getString(R.string.reset_send_btn));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen only from the phone step; from the input step it returns to the
		// phone step and consumes the key.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(input_ll.getVisibility()==View.GONE){
				finish();
			}else {
				input_ll.setVisibility(View.GONE);
				phone_rl.setVisibility(View.VISIBLE);
				backToSendStep();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
