/*
 * Runs phone-number registration in two panels: the phone panel requests an SMS code and submits
 * it, then the profile panel takes a nickname and password and registers through NetManager.
 * Results from the SMS SDK, the network callback and the countdown timer arrive as message codes
 * and are all handled in one Handler on the main thread, which updates the views. After
 * registration succeeds, the local database is checked for existing sport, step or target data,
 * the user may be asked whether to merge it, and MainActivity is opened. Shared state includes
 * count for the resend countdown, codePhoneNum for the number the code went to, and userInfo for
 * the registered user.
 */
package com.solnonix.qzsport.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.lidroid.xutils.DbUtils;
import com.solnonix.android.sdk.NetManager;
import com.solnonix.android.sdk.NetThreadManager;
import com.solnonix.android.sdk.db.DBManager;
import com.solnonix.android.sdk.db.SportInfo;
import com.solnonix.android.sdk.db.StepsInfo;
import com.solnonix.android.sdk.db.TargetHeatInfo;
import com.solnonix.android.sdk.db.UserInfo;
import com.solnonix.android.sdk.lsn.OnResponseListener;
import com.solnonix.android.sdk.step.StepService;
import com.solnonix.android.sdk.utils.EncryptUtil;
import com.solnonix.android.sdk.utils.LogUtil;
import com.solnonix.android.sdk.utils.SharedPreferenceUtil;
import com.solnonix.qzsport.QzSportApplication;
import com.solnonix.qzsport.R;
import com.solnonix.qzsport.common.Constants;
import com.solnonix.qzsport.controller.DataManagerController;
import com.solnonix.qzsport.lsn.DialogCallBack;
import com.solnonix.qzsport.receiver.SMSReceiver;
import com.solnonix.qzsport.utils.CommonUtil;
import com.solnonix.qzsport.utils.DialogUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.codehaus.jackson.type.TypeReference;

/**
 * One onClick handles every clickable view, including the title bar back arrow, by switching on
 * the view id.
 */
public class RegActivity extends BaseActivity implements View.OnClickListener {

    public static final boolean DEBUG = false;

    private EditText username_et, userpass_et, code_et, nickName_et;
    private Button reg_btn, next_btn;
    private ImageView nick_del_iv, userpass_del_iv, username_del_iv;
    private String password, nick, regPhone;
    private LinearLayout profile_ll, phone_ll;
    /**
     * Message codes for handler; each is sent from an SDK, network or timer callback and consumed
     * by the switch in handleMessage, so they only need to differ from each other.
     */
    public final int GET_CODE_SUCCESS = 8720;
    public final int REG_SUCCESS = 8721;
    public final int REG_FAIL = 8722;
    public final int VER_CODE_SUCCESS = 8723;
    public final int VER_CODE_FAIL = 8724;
    public final int MERGE_DATA = 8725;
    public final int GET_CODE_FAIL = 8726;
    public final int GET_CODE = 8727;
    private String code;
    /**
     * Seconds left in the resend countdown; 30 means no countdown is running, and the code label
     * only reacts to taps while count is at least 30.
     */
    private int count = 30;
    private TextView code_tv;
    private UserInfo userInfo;
    private ProgressDialog progress;
    private Context context;
    /**
     * Created in onCreate and cancelled and nulled when the countdown ends or fails or the user
     * backs out of the profile panel; setTimerTask makes a new one when needed, because a
     * cancelled java.util.Timer cannot schedule again.
     */
    private Timer mTimer;

    // 填写从短信SDK应用后台注册得到的APPKEY
    private String APPKEY = Constants.APPKEY;
    // 填写从短信SDK应用后台注册得到的APPSECRET
    private String APPSECRET = Constants.APPSECRET;
    private EventHandler eventHandler;
    private BroadcastReceiver smsReceiver;
    /**
     * Read from the "guide" intent extra; when true, leaving this screen opens MainActivity
     * instead of only finishing.
     */
    private boolean isGuide = false;
    /**
     * Tracks which transformation the password field has; it starts false and is flipped by each
     * tap on userpass_del_iv.
     */
    private boolean passInvisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised before the event handler is registered in onResume and before any
        // code request.
        SMSSDK.initSDK(this, APPKEY, APPSECRET);
        setContentView(R.layout.activity_reg);
        context = this;
        mTimer = new Timer();
        initRes();
        // SDK results may come off the main thread, so each is moved with runOnUiThread and turned
        // into a message code; only complete or error results for the get-code and submit-code
        // events produce a message, and anything else is ignored.
        eventHandler = new EventHandler() {
            @Override
            public void afterEvent(final int event, final int result, final Object data) {

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Log.d("wxf", "result=" + result);
                        if (result == SMSSDK.RESULT_COMPLETE) {
                            /** 回调完成 */
                            if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                                /** 提交验证码成功 */
                                handler.sendEmptyMessage(VER_CODE_SUCCESS);
                            }
                            if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                                /** 获取验证码成功 */
                                handler.sendEmptyMessage(GET_CODE_SUCCESS);
                            }
                        } else if (result == SMSSDK.RESULT_ERROR) {
                            if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                                handler.sendEmptyMessage(GET_CODE_FAIL);
                            }
                            if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                                handler.sendEmptyMessage(VER_CODE_FAIL);
                            }
                        }

                    }
                });
            }
        };

        // The receiver hands over a code read from an incoming SMS, which is written into code_et
        // on the UI thread; the user still has to tap next to submit it.
        smsReceiver = new SMSReceiver(new SMSSDK.VerifyCodeReadListener() {

            @Override
            public void onReadVerifyCode(final String verifyCode) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Log.d("wxf", "verifyCode=" + verifyCode);
                        code_et.setText(verifyCode);
                    }
                });

            }
        });

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
        isGuide = getIntent().getBooleanExtra("guide", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 注册一个事件回调，用于处理SMSSDK接口请求的结果
        SMSSDK.registerEventHandler(eventHandler);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with registration in onResume, so the event handler is only registered while the
        // activity is in the foreground.
        SMSSDK.unregisterEventHandler(eventHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer may already have been cancelled and nulled by the countdown or a failed
        // request, hence the null check.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        unregisterReceiver(smsReceiver);
    }

    /**
     * Posts GET_CODE at once (delay 0) and then every 1000 ms; the timer thread only sends
     * messages, and all view updates happen in handler.
     */
    private void setTimerTask() {
        if (mTimer == null) {
            mTimer = new Timer();
        }

        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.what = GET_CODE;
                handler.sendMessage(msg);

            }
        }, 0, 1000);
    }

    /**
     * Set only when the SDK reports the code was sent, from the phone field at that moment;
     * next_btn refuses to submit if the field no longer matches it, and reg stores it as the
     * user's phone number.
     */
    private String codePhoneNum = null;
    /**
     * Created as a field while the activity is constructed on the main thread, so handleMessage
     * runs on the main thread and may touch views.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            // Final step after registration and any merge: stops StepService, closes the other
            // tracked activities, opens MainActivity and finishes this one.
            case MERGE_DATA:
                progress.dismiss();
                stopService(new Intent(RegActivity.this, StepService.class));
                ((QzSportApplication) getApplication()).removeActivity(RegActivity.this);
                ((QzSportApplication) getApplication()).exitAllActivity();
                startActivity(new Intent(RegActivity.this, MainActivity.class));
                finish();
                overridePendingTransition(-1, android.R.anim.fade_out);
                break;
            // The wait dialog stays up; mergeData decides whether to prompt about local data.
            case REG_SUCCESS:
                mergeData();
                break;
            // msg.obj carries the server's error message when reg received one; an empty message,
            // such as from onInternError, falls back to the generic failure text.
            case REG_FAIL:
                progress.dismiss();
                String error = getString(R.string.reg_fail);
                if (msg.obj != null) {
                    error = msg.obj.toString();
                }
                Toast.makeText(mContext, error, 500).show();
                break;

            // A verified code moves the user from the phone panel to the profile panel.
            case VER_CODE_SUCCESS:
                progress.dismiss();
                phone_ll.setVisibility(View.GONE);
                profile_ll.setVisibility(View.VISIBLE);
                break;
            case VER_CODE_FAIL:
                progress.dismiss();
                Toast.makeText(mContext, getString(R.string.reg_code_error), 500).show();
                break;
            case GET_CODE_SUCCESS:
                codePhoneNum = username_et.getText().toString();
                Toast.makeText(mContext, getResources().getString(R.string.get_code_success), 500).show();                
                break;
            // Resetting count to 30 and restoring the label makes the code label tappable again
            // right away, and the timer is stopped so no more ticks arrive.
            case GET_CODE_FAIL:
                Toast.makeText(mContext, getResources().getString(R.string.get_code_fail), 500).show();
                // 避免下次点击再次进入计时器
                count = 30;
                code_tv.setText(getString(R.string.reg_code));
                code_tv.setTextColor(getResources().getColor(R.color.setting_color));
                count = 30;
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
                break;

            // Example: the first tick turns 30 into 29 and shows 29 seconds; after 30 ticks count
            // reaches 0, so it is reset to 30, the label is restored and the timer is cancelled,
            // allowing a new request about 30 seconds after the first.
            case GET_CODE:
                count--;
                if (count > 0) {
                    code_tv.setText(String.format(getString(R.string.reg_msg), count + getString(R.string.seconds_str)));
                    code_tv.setTextColor(getResources().getColor(R.color.hint_reg));
                } else {
                    code_tv.setText(getString(R.string.reg_code));
                    code_tv.setTextColor(getResources().getColor(R.color.setting_color));
                    count = 30;
                    mTimer.cancel();
                    mTimer = null;
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Binds the views and builds the shared wait dialog; the left title icon is given this
     * listener, so the back arrow arrives in onClick as title_bar_iv_left.
     */
    private void initRes() {
        profile_ll = (LinearLayout) findViewById(R.id.profile_ll);
        phone_ll = (LinearLayout) findViewById(R.id.phone_ll);
        // One dialog serves code verification, registration and merging; its message is changed
        // before each use.
        progress = DialogUtil.createWaitDialog(this, "注册中");
        getTitleBar().setBackColor(Color.TRANSPARENT);
        getTitleBar().setTitle(getString(R.string.reg_title));
        getTitleBar().setTitleColor(Color.WHITE);
        getTitleBar().setRightIcon(-1, null);
        getTitleBar().setLeftIcon(R.drawable.white_arrow_left, this);
        getTitleBar().setDividerBackground(R.drawable.white_divider_bg);
        reg_btn = (Button) findViewById(R.id.reg_btn);
        reg_btn.setOnClickListener(this);
        username_et = (EditText) findViewById(R.id.username_et);
        // The clear icon next to the phone field is shown only while the field has text; the
        // nickname watcher below does the same.
        username_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    username_del_iv.setVisibility(View.GONE);
                } else {
                    username_del_iv.setVisibility(View.VISIBLE);

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        code_et = (EditText) findViewById(R.id.code_et);
        code_tv = (TextView) findViewById(R.id.code_tv);
        code_tv.setOnClickListener(this);
        userpass_et = (EditText) findViewById(R.id.userpass_et);
        nickName_et = (EditText) findViewById(R.id.nickName_et);
        nickName_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    nick_del_iv.setVisibility(View.GONE);

                } else {
                    nick_del_iv.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        next_btn = (Button) findViewById(R.id.next_btn);
        next_btn.setOnClickListener(this);
        nick_del_iv = (ImageView) findViewById(R.id.nick_del_iv);
        nick_del_iv.setOnClickListener(this);
        username_del_iv = (ImageView) findViewById(R.id.username_del_iv);
        username_del_iv.setOnClickListener(this);
        userpass_del_iv = (ImageView) findViewById(R.id.userpass_del_iv);
        userpass_del_iv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Registration button on the profile panel: nothing is sent unless checkReg passes.
        case R.id.reg_btn:
            if (checkReg()) {
                reg();
            }
            break;
        case R.id.username_del_iv:
            username_et.setText("");
            break;
        case R.id.userpass_del_iv:
            // The first tap applies the password transformation and sets passInvisible; the next
            // tap shows the plain text again.
            if (passInvisible) {
                passInvisible = false;
                userpass_del_iv.setImageResource(R.drawable.pass_visible);
                userpass_et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                userpass_del_iv.setImageResource(R.drawable.pass_invisible);
                userpass_et.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passInvisible = true;
            }
            // Puts the cursor back at the end of the text after the transformation is changed.
            CharSequence text = userpass_et.getText();
            if (text instanceof Spannable) {
                Spannable spanText = (Spannable) text;
                Selection.setSelection(spanText, text.length());
            }
            break;
        case R.id.code_tv:
            // Taps during a running countdown (count below 30) are ignored, which prevents
            // repeated code requests.
            if (count >= 30) {
                String phone = username_et.getText().toString();
                boolean isPhone = CommonUtil.isMobileNO(phone);
                if (!isPhone) {
                    Toast.makeText(this, getString(R.string.reg_phone_num_error), 500).show();
                } else {
                    // The request and the countdown start together; if the SDK reports failure,
                    // GET_CODE_FAIL stops and resets the countdown.
                    getAuthCode(phone);
                    setTimerTask();
                }
            }
            
            break;
        // Checks run in order: phone not empty, code not empty, a code has been sent, and the
        // phone unchanged since then; only then is the code submitted, and the result comes back
        // as VER_CODE_SUCCESS or VER_CODE_FAIL.
        case R.id.next_btn:
            String phoneStr = username_et.getText().toString();

            if (TextUtils.isEmpty(phoneStr)) {

                Toast.makeText(mContext, getResources().getString(R.string.reg_phone_empty_error),
                        500).show();
            } else {
                String code = code_et.getText().toString();

                if (TextUtils.isEmpty(code)) {
                    // 输入验证码为空
                    Toast.makeText(mContext, getResources().getString(R.string.reg_empty_code), 500)
                            .show();

                } else {
                    if (codePhoneNum == null) {
                        Toast.makeText(mContext, getResources().getString(R.string.reg_veri_phone), 500)
                                .show();
                    } else {
                        if (!codePhoneNum.equals(username_et.getText().toString())) {
                            Toast.makeText(mContext, getResources().getString(R.string.reg_phone_error),
                                    500).show();
                        } else {
                            progress.show();
                            progress.setMessage("验证码验证中,请稍等!");
                            SMSSDK.submitVerificationCode("86", phoneStr, code_et.getText().toString());
                        }
                        
                    }

                }
            }
           
            break;
        case R.id.nick_del_iv:
            nickName_et.setText("");
            break;
        // In guide mode the back arrow opens MainActivity; otherwise it finishes from the phone
        // panel, but from the profile panel it returns to the phone panel, clearing the phone and
        // code fields and the countdown.
        case R.id.title_bar_iv_left:
            if (isGuide) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
            } else {
                if (phone_ll.getVisibility() == View.VISIBLE) {
                    finish();
                } else {
                    username_et.setText("");
                    code_et.setText("");
                    count = 30;
                    code_tv.setText(getString(R.string.reg_code));
                    code_tv.setTextColor(getResources().getColor(R.color.setting_color));
                    if (mTimer != null) {
                        mTimer.cancel();
                        mTimer = null;
                    }
                    phone_ll.setVisibility(View.VISIBLE);
                    profile_ll.setVisibility(View.GONE);
                    

                }
            }

            break;
        default:
            break;
        }
    }

    /**
     * 获取认证码
     * 
     * @param phone
     */
    private void getAuthCode(String phone) {
        // Only starts the request; success or failure arrives later through eventHandler.
        SMSSDK.getVerificationCode("86", phone);

    }

    /**
     * Also stores password and nick in fields that reg and its callback read; checks run nickname
     * empty, password empty, then length, so "abc12" (5 characters) is rejected and "abc123"
     * passes.
     */
    private boolean checkReg() {
        boolean value = false;

        password = userpass_et.getText().toString();
        nick = nickName_et.getText().toString();
        if (TextUtils.isEmpty(nick)) {
            Toast.makeText(this, getString(R.string.reg_nick_empty), 500).show();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, getString(R.string.reg_empty_pass), 500).show();
        } else if (password.length() < 6) {
            Toast.makeText(this, getString(R.string.reg_pass_error), 500).show();
        } else {
            value = true;
        }
        return value;
    }

    /**
     * The network callback only posts messages to handler, so no view is touched from it.
     */
    private void reg() {
        progress.setMessage(getResources().getString(R.string.reg_wait));
        progress.show();
        NetManager.getInstance(this).doRegister(username_et.getText().toString(), password, nick,
                new OnResponseListener<String>() {

                    @Override
                    public void onInternError(int errorCode, String errorMessage) {
                        handler.sendEmptyMessage(REG_FAIL);
                    }

                    @Override
                    public void onComplete(boolean isSuccess, String content, int errorCode,
                            String errorMsg) {
                        if (isSuccess) {
                            try {
                                // On success the response is parsed into UserInfo, the verified
                                // phone number and entered nickname are set on it, the server
                                // token is stored, and then the token preference is written again
                                // with sha of the user id joined to the md5 of the password.
                                userInfo = objectMapper.readValue(content,
                                        new TypeReference<UserInfo>() {
                                        });
                                // A response that parses to null is treated as a failed
                                // registration.
                                if (userInfo == null) {
                                    handler.sendEmptyMessage(REG_FAIL);
                                    return;
                                }

                                userInfo.setPhoneNum(codePhoneNum);
                                userInfo.setNickName(nick);
                                SharedPreferenceUtil.setUserTokenAndExpireTime(mContext,
                                        userInfo.getToken(), -1);

                                String md5Psd = EncryptUtil.md5(password);
                                // 用户登陆加密：userid+md5_password
                                String encryptStr = EncryptUtil.sha(userInfo.getUserId() + md5Psd);

                                // 手机
                                SharedPreferenceUtil.setMobilePhone(mContext, userInfo.getPhoneNum());
                                SharedPreferenceUtil.setUserTokenAndExpireTime(RegActivity.this,
                                        encryptStr, -1);

                            } catch (Exception e) {
                                // Any parsing or storage error reports failure, and the return
                                // keeps REG_SUCCESS from being sent as well.
                                LogUtil.d("wxf", "login_error=" + e.toString());
                                handler.sendEmptyMessage(REG_FAIL);
                                return;
                            }
                            handler.sendEmptyMessage(REG_SUCCESS);
                        } else {
                            // A server-side failure passes its error text in msg.obj, which the
                            // REG_FAIL case shows in place of the default.
                            Message msg = handler.obtainMessage();
                            msg.what = REG_FAIL;
                            msg.obj = errorMsg;
                            handler.sendMessage(msg);
                        }
                    }
                });
    }

    /**
     * Local data counts as present if there is any SportInfo row, any StepsInfo row with a nonzero
     * step value, or any TargetHeatInfo row; for example, only zero-step rows and nothing else
     * means no prompt. With data, a dialog asks whether to merge; without, the user is saved and
     * the merge runs directly.
     */
    private void mergeData() {
        DbUtils dbUtil = DBManager.getDefaultDbUtils(this);
        boolean doMergeData = false;
        try {
            if (dbUtil.count(SportInfo.class) > 0) {
                doMergeData = true;
            }
            
            if (dbUtil.count(StepsInfo.class) > 0) {
                List<StepsInfo> stepList = dbUtil.findAll(StepsInfo.class);
                for (StepsInfo stepInfo : stepList) {
                    // Only nonzero step values count, and the loop stops at the first one found.
                    if (stepInfo.getStepValue() != 0) {
                        doMergeData = true;
                        break;
                    }
                }
            }
            
            if (dbUtil.count(TargetHeatInfo.class) > 0) {
                doMergeData = true;
            }
            if(doMergeData){
                // The wait dialog is dismissed so the question dialog is visible; its message is
                // set now for when ok shows it again.
                progress.dismiss();
                progress.setMessage(getResources().getString(R.string.merge_tip));
                DialogUtil.createDialog(this,
                        getString(R.string.merge_title), getString(R.string.merge_content),
                        new DialogCallBack() {
                            @Override
                            public void ok() {
                                progress.show();
                               
                                try {
                                    // Both dialog choices save the user id and userInfo first;
                                    // errors here are swallowed so the flow still reaches
                                    // MERGE_DATA.
                                    SharedPreferenceUtil.setUserId(mContext, userInfo.getUserId());
                                    DBManager.getDefaultDbUtils(context).saveOrUpdate(userInfo);
                                } catch (Exception e) {
                                }
                               
                                doStartMergeData();
                            }
            
                            @Override
                            public void cancel() {
                                try {
                                    SharedPreferenceUtil.setUserId(mContext, userInfo.getUserId());
                                    DBManager.getDefaultDbUtils(context).saveOrUpdate(userInfo);
                                } catch (Exception e) {
                                }
                                
                                // Cancel skips merging and goes straight to the final step.
                                Message.obtain(handler, MERGE_DATA).sendToTarget();
                
                            }
                        }, getString(R.string.merge_ok),getString(R.string.cancel));
            }else{
                // Unlike the dialog branches, an error here reaches the outer catch and reports
                // REG_FAIL.
                SharedPreferenceUtil.setUserId(mContext, userInfo.getUserId());
                DBManager.getDefaultDbUtils(context).saveOrUpdate(userInfo);
                doStartMergeData();
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(REG_FAIL);
        }
        
    }

    /**
     * The merge runs synchronously on a NetThreadManager thread, and MERGE_DATA is then posted so
     * that dismissing the dialog and opening MainActivity happen on the main thread.
     */
    private void doStartMergeData() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                DataManagerController.doStartMergeDataSync(mContext);
                Message.obtain(handler, MERGE_DATA).sendToTarget();
            }
        };
        NetThreadManager.getInstance().execute(task);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Like the back arrow in guide mode, this opens MainActivity; otherwise it always
        // finishes, even from the profile panel, and returns true so the key is consumed.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (isGuide) {
                Intent i = new Intent(this, MainActivity.class);
                startActivity(i);
                finish();
            } else {
                finish();
            }

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
