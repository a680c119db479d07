/*
 * Logs the user in, either with a phone number and password or through WeChat, QQ or Weibo
 * authorization, and then reconciles the local activity database with the account before opening
 * the main screen. Every login path ends in an asynchronous NetManager callback that posts a
 * message code to handler, which dismisses the shared progress dialog on failure or calls
 * mergeData on success. WeChat returns through a broadcast carrying an authorization code that is
 * exchanged for a token, while QQ and Weibo hand their tokens straight to regByToken. mergeData
 * either asks whether to merge existing local records or downloads server data on a worker thread.
 * Both branches end with MERGE_DATA, which stops the step service and starts MainActivity.
 */
package com.solnonix.qzsport.ui;

import android.app.Dialog;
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
import android.widget.TextView;
import android.widget.Toast;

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
import com.solnonix.qzsport.controller.DataManagerController;
import com.solnonix.qzsport.lsn.DialogCallBack;
import com.solnonix.qzsport.utils.DialogUtil;
import com.solnonix.android.sdk.utils.LocalUtils;
import com.solnonix.qzsport.utils.LogUtils;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.List;

import main.java.com.pajk.sns.weibo.AccessTokenKeeper;

import org.codehaus.jackson.type.TypeReference;
import org.json.JSONObject;

/**
 * Screen controller for all login paths; network callbacks share state with the UI only through
 * the handler message codes, userInfo and the WeChat openid/token fields.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private static final boolean DEBUG = false;
 
    private TextView reg_tv;
    private TextView forget_tv;
    private EditText username_et;
    private EditText userpass_et;
    private Button login_btn;

    private ImageView wechat_iv;
    private ImageView sina_iv;
    private ImageView qq_iv;
    
    private Intent intent;
    private ProgressDialog  progress; 
    private Dialog dialog;
    private Context context;

    String mPhoneNum;
    private ImageView username_del_iv;
    private ImageView userpass_del_iv;
    
    private boolean isGuide = false; //判断该页面是否从指导页过来
    /**
     * True while the password field is masked; toggled by the eye icon in onClick.
     */
    private boolean passInvisible = true;

    
    /**
     * Broadcast action the receiver is registered for in onCreate; the receiver reads the WeChat
     * authorization code from the "code" extra of that intent.
     */
    public static String WECHAT_LOGIN_ACTION = "com.solnonix.qzsport.wechat_action";
    
    private IWXAPI mApi;
    private Tencent mTencent;

    /**
     * Set by the password or token login callbacks and read later by mergeData to store the user
     * id and save the record.
     */
    private UserInfo userInfo;
    /**
     * Message codes understood by handler; LOGIN_FAIL may carry an error string in Message.obj,
     * the others carry nothing.
     */
    public final int LOGIN_SUCCESS = 0x2210;//登录成功
    public final int LOGIN_FAIL = 0x2211;//登录失败
    public final int WEB_LOGIN_FAIL = 0x2212;//WEB 登录失败
    public final int WEB_LOGIN_SUCCESS = 0x2213;//WEB 登录成功
    public final int GET_TOKEN_FAIL = 0x2214;
    public final int GET_TOKEN_SUCCESS = 0x2215;
    public final int MERGE_DATA = 0x2216;

    //weibo part begin
    private AuthInfo mAuthInfo;
        
    /**
     * Built in initWeibo and used both to start authorization and to receive the SSO result in
     * onActivityResult.
     */
    private SsoHandler mSsoHandler;

    /** 微博授权 Token */
    private Oauth2AccessToken mAccessToken;
    //weibo part end
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = this;
        
        IntentFilter intentFilter = new IntentFilter(WECHAT_LOGIN_ACTION);
        registerReceiver(wechatReceiver, intentFilter);

        // Must run before any Weibo click, because loginSina uses mSsoHandler without a null
        // check.
        initWeibo();

        initRes();
     }
    
    private void initRes(){
        // One progress dialog is shared by every login path; its message is changed later by
        // mergeData for the merge and download phases.
        progress = DialogUtil.createWaitDialog(this, "登录中");
    	getTitleBar().setBackColor(Color.TRANSPARENT);
    	getTitleBar().setTitle(getString(R.string.login_btn));
        getTitleBar().setTitleColor(Color.WHITE);
        getTitleBar().setLeftIcon(-1, null);

        getTitleBar().setRightIcon(R.drawable.white_close_icon, this);
        getTitleBar().setDividerBackground(R.drawable.white_divider_bg);
        
        reg_tv = (TextView) findViewById(R.id.reg_tv);
        reg_tv.setOnClickListener(this);
        forget_tv = (TextView) findViewById(R.id.forget_tv);
        forget_tv.setOnClickListener(this);
        username_et = (EditText)findViewById(R.id.username_et);
        userpass_et = (EditText)findViewById(R.id.userpass_et);
        
        login_btn = (Button) findViewById(R.id.login_btn);
        login_btn.setOnClickListener(this);
        
        //sina and wechat
        wechat_iv = (ImageView)findViewById(R.id.wechat_iv);
        wechat_iv.setOnClickListener(this);
        sina_iv = (ImageView)findViewById(R.id.sina_iv);
        sina_iv.setOnClickListener(this);
        qq_iv = (ImageView)findViewById(R.id.qq_iv);
        qq_iv.setOnClickListener(this);
        
        // Defaults to false when the launching intent has no "guide" extra; it decides where the
        // close icon and back key go.
        isGuide = getIntent().getBooleanExtra("guide", false);
        
        username_del_iv  = (ImageView)findViewById(R.id.username_del_iv);
        username_del_iv.setOnClickListener(this);
        userpass_del_iv = (ImageView)findViewById(R.id.userpass_del_iv);
        userpass_del_iv.setOnClickListener(this);
        
        // Only the username field gets a watcher: its clear icon is hidden while the text is
        // empty, whereas the password icon always stays visible as a show/hide toggle.
        username_et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length() == 0){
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
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.wechat_iv:
            doLoginByWeiXin();
            break;
            
        case R.id.sina_iv:
            doLoginSina();
             break;
            
        case R.id.qq_iv:
            doLoginQQ();
            break;
        case R.id.login_btn:
        	login();
        	break;
        case R.id.username_del_iv:
        	username_et.setText("");
        	break;
        case R.id.userpass_del_iv:
        	 // Switching to HideReturnsTransformationMethod shows the password as plain text;
        	 // PasswordTransformationMethod masks it again.
        	 if(passInvisible){  
               passInvisible = false;  
               userpass_del_iv.setImageResource(R.drawable.pass_visible);
               userpass_et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());  
            }  
            else{  
            	userpass_del_iv.setImageResource(R.drawable.pass_invisible);
                userpass_et.setTransformationMethod(PasswordTransformationMethod.getInstance());  
                passInvisible = true;  
            }  
  
             // Moves the cursor back to the end of the text after the transformation method
             // changes, so the user keeps typing at the end.
             Editable etable = userpass_et.getText();  
               if(etable instanceof Spannable){  
                   Spannable spanText = (Spannable)etable;  
                   Selection.setSelection(spanText, etable.length());  
               }
               break;
        case R.id.forget_tv:
        	intent = new Intent(this, ResetActivity.class);
			startActivity(intent);
        	break;
        case R.id.reg_tv:
        	intent = new Intent(this, RegActivity.class);
        	startActivity(intent);
        	break;

        // Close icon in the title bar; when the screen was opened from the guide it goes on to
        // MainActivity rather than only finishing.
        case R.id.title_bar_iv_right:
        	if(isGuide){
        		intent = new Intent(this, MainActivity.class);
        		startActivity(intent);
        		finish();
        	} else {
        		finish();
        	}
        	break;
        default:
            break;
        }
    }
    
    @Override
    protected void onDestroy(){
    	// Pairs with the registerReceiver call in onCreate.
    	if(wechatReceiver != null) {
    		unregisterReceiver(wechatReceiver);
    	}
        super.onDestroy();
    }
    
    @Override
    protected void onResume(){
        super.onResume();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    }

    /**
     * Filled by the WeChat token callback and read when handler gets GET_TOKEN_SUCCESS.
     */
    private String wechatOpenId = null;
    private String wechatToken = null;
    
    /**
     * Validates input locally before any network call: an empty phone number fails, and so does a
     * password under six characters, so "12345" is rejected but "123456" goes through.
     */
    private void login(){
    	
    	mPhoneNum = username_et.getText().toString();
    	String pass = userpass_et.getText().toString();
    	
    	if(TextUtils.isEmpty(mPhoneNum)){
    		Toast.makeText(mContext, getString(R.string.login_phone_error), 500).show();
    		return;
    	}
    	
    	if(TextUtils.isEmpty(pass) || pass.length() < 6){
    		Toast.makeText(mContext, getString(R.string.login_pass_error), 500).show();
    		return;
    	}
    	
    	progress.show();
    	
    	
    	// The request is asynchronous; both listener methods report only by posting codes to
    	// handler, so the progress dialog shown above is dismissed there.
    	NetManager.getInstance(mContext).doLogin(mPhoneNum, pass, new OnResponseListener<String>() {

			@Override
			public void onInternError(int errorCode, String errorMessage) {
				 handler.sendEmptyMessage(LOGIN_FAIL);
			}

			@Override
			public void onComplete(boolean isOK, String result, int errorCode, String errorMsg) {
				
				if(isOK){
					try {
						// Parses the JSON response into a UserInfo with the inherited
						// objectMapper; the phone number typed on screen is then stored on it.
						userInfo = objectMapper.readValue(result, new TypeReference<UserInfo>() {
						});
						if(userInfo != null) {
							userInfo.setPhoneNum(mPhoneNum);
							
							// Derives the stored user token as sha(userId + md5(password)) with -1
							// as its expiry value, so the plain password is not written to
							// preferences.
							String md5Pass = EncryptUtil.md5(pass);
							String token = EncryptUtil.sha(userInfo.getUserId() + md5Pass);
							SharedPreferenceUtil.setUserTokenAndExpireTime(LoginActivity.this, token, -1l);
							SharedPreferenceUtil.setMobilePhone(LoginActivity.this, userInfo.getPhoneNum());
						}
					} catch (Exception e) {
						e.printStackTrace();
						userInfo = null;
					}
					
					// A parse exception resets userInfo to null, which turns an OK response into
					// LOGIN_FAIL.
					handler.sendEmptyMessage(userInfo != null ? LOGIN_SUCCESS : LOGIN_FAIL);
					
				} else {
					// Passes the server's errorMsg as obj so handler shows it instead of the
					// default login error text.
					Message.obtain(handler, LOGIN_FAIL, errorMsg).sendToTarget();
				}
			}
		});
    }
    
    
    /**
     * Creates and registers a new WeChat API object on each click, then stops with a toast unless
     * WeChat is installed and supports the API.
     */
    private void doLoginByWeiXin(){
    	initWXAPI();
        
    	if(!isSupported()){
    		LocalUtils.showToast(this, R.string.weixin_not_installed);
    		return;
    	}	
    	doLoginWeixin();
    }

    public void initWXAPI() {
    	mApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        registerToWX();

    }

    private void registerToWX() {
        // 将应用的appId注册到微信
    	mApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    public boolean isSupported() {
        return mApi.isWXAppInstalled() && mApi.isWXAppSupportAPI();
    }

    
    private void doLoginWeixin() {
        SendAuth.Req req = new SendAuth.Req();

        // The result does not return here; the receiver below expects it as a WECHAT_LOGIN_ACTION
        // broadcast with a "code" extra.
        req.scope = "snsapi_userinfo";
        req.state = "sns_userlogin";

        mApi.sendReq(req);

    }
    
    /**
     * QQ login listener; BaseUiListener passes only non-null, non-empty JSON responses on to
     * doComplete.
     */
    IUiListener loginListener = new BaseUiListener() {
		
		@Override
		protected void doComplete(JSONObject values) {

			progress.show();
			
			initOpenidAndToken(values);
			
		}
		
	};
	BroadcastReceiver wechatReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {

			Log.d("wxf", "wechat ..........receiver");
			progress.show();
			
			// Exchanged with the app id and secret for an access token and openid, which are then
			// sent on to regByToken with type "0".
			final String code = intent.getStringExtra("code");
			
			NetManager.getInstance(mContext).getAccessToken(code, "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", new OnResponseListener<String>(){

				@Override
				public void onInternError(int errorCode, String errorMessage) {
					handler.sendEmptyMessage(GET_TOKEN_FAIL);
				}

				@Override
				public void onComplete(boolean isOK, String result, int errorCode, String errorMsg) {
					
					// A response without access_token or openid makes getString throw, which ends
					// in GET_TOKEN_FAIL even when isOK is true.
					try {
						JSONObject obj = new JSONObject(result);
						wechatToken = obj.getString("access_token");
						wechatOpenId = obj.getString("openid");
								
					} catch(Exception e) {
						handler.sendEmptyMessage(GET_TOKEN_FAIL);
						return;
					}
					
					handler.sendEmptyMessage(isOK ? GET_TOKEN_SUCCESS : GET_TOKEN_FAIL);
				}
				
			});
			
		}
	};
	
	/**
	 * Created during activity construction on the main thread, so handleMessage runs on the main
	 * looper; network and worker callbacks change the UI only by posting here.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case LOGIN_SUCCESS:
				mergeData();
				break;
			// Dismisses progress and shows the server message when obj is set, or the default
			// login error string otherwise.
			case LOGIN_FAIL:
				progress.dismiss();
				String error = getString(R.string.login_error);
		        if(msg.obj != null) {
		        	error = msg.obj.toString();
		        }
		        
				Toast.makeText(mContext, error, 500).show();
				break;
			case WEB_LOGIN_FAIL:
				progress.dismiss();
				break;
			case WEB_LOGIN_SUCCESS:
				mergeData();
				break;
			case GET_TOKEN_FAIL:
				progress.dismiss();
				Toast.makeText(getApplicationContext(), getString(R.string.weixin_token_error), 500).show();
				break;
			case GET_TOKEN_SUCCESS:
				// The type argument tells loginByToken the provider: "0" here for WeChat, "1" for
				// QQ and "2" for Weibo.
				regByToken(wechatOpenId, wechatToken, "0");
				break;
			case MERGE_DATA:
				// Stops the step service, removes this activity from the application's list and
				// calls exitAllActivity before MainActivity starts.
				stopService(new Intent(LoginActivity.this, StepService.class));
				((QzSportApplication)getApplication()).removeActivity(LoginActivity.this);
				((QzSportApplication)getApplication()).exitAllActivity();
				progress.dismiss();
				startActivity(new Intent(LoginActivity.this, MainActivity.class));
				finish();
				// -1 as the enter animation with a fade-out exit for this screen.
				overridePendingTransition(-1, android.R.anim.fade_out);  
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * Requires access_token, expires_in and openid; a missing key throws and an empty one fails
	 * the check, and both post WEB_LOGIN_FAIL, whose case only dismisses progress.
	 */
	public void initOpenidAndToken(JSONObject jsonObject) {
		try {

			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");

			LogUtils.debug("wxf", "openId=" + openId);
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(openId)) {

				regByToken(openId, token, "1");
			} else {
				handler.sendEmptyMessage(WEB_LOGIN_FAIL);
			}
		} catch (Exception e) {
			handler.sendEmptyMessage(WEB_LOGIN_FAIL);
		}
	}

	/**
	 * The Tencent instance is created once and reused; logging out first makes each click run a
	 * new authorization.
	 */
	private void doLoginQQ(){
		if (mTencent == null) {
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		}
		mTencent.logout(this);
		mTencent.login(this, "all", loginListener);
	}


	
	/**
	 * onError and onCancel only log; progress is shown only in doComplete, so a cancelled QQ login
	 * leaves no dialog to dismiss.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			if (null == response) {
				LogUtil.d("wxf", "返回为空 ,登录失败");
				return;
			}

			JSONObject jsonResponse = (JSONObject) response;
			// An empty JSON object counts as a failed login and is only logged.
			if (null != jsonResponse && jsonResponse.length() == 0) {
				LogUtil.d("wxf", "返回为空 ,登录失败");
				return;
			}

			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
			LogUtil.d("wxf", "onError");
		}

		@Override
		public void onCancel() {
			LogUtil.d("wxf", "onCancel");
		}
	}
	
	
	//===============================新浪===================================
	
	private void doLoginSina(){
		loginSina();
	}
	
	/**
	 * Binds the Weibo app key, redirect URL and requested scope list to one SsoHandler used for
	 * every Weibo login.
	 */
	private void initWeibo() {
		// 创建微博实例
		mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		mSsoHandler = new SsoHandler(this, mAuthInfo);
	}
	
	/**
	 * Shared by all three providers: openId and accessToken go to the server, and the local token
	 * is derived like the password one as sha(userId + md5(openId)).
	 */
	private void regByToken(String openId, String accessToken, String type) {

		NetManager.getInstance(this).loginByToken(openId, accessToken, type,
				new OnResponseListener<String>() {

					@Override
					public void onInternError(int errorCode, String errorMessage) {

						LogUtils.debug("wxf", "regByToken=" + errorCode + errorMessage);
						handler.sendEmptyMessage(WEB_LOGIN_FAIL);
					}

					@Override
					public void onComplete(boolean isOK, String result,
							int errorCode, String errorMsg) {
						try {
							if (isOK) {
								// If parsing yields null, getUserId throws and the catch posts
								// WEB_LOGIN_FAIL.
								userInfo = objectMapper.readValue(result, new TypeReference<UserInfo>() {
								});
								// 使用openId做token
								String md5Pass = EncryptUtil.md5(openId);
								String token = EncryptUtil.sha(userInfo.getUserId() + md5Pass);
								SharedPreferenceUtil.setUserTokenAndExpireTime(LoginActivity.this, token, -1l);
								handler.sendEmptyMessage(WEB_LOGIN_SUCCESS);
						
							} else {
								handler.sendEmptyMessage(WEB_LOGIN_FAIL);
							}
						} catch (Exception e) {
							handler.sendEmptyMessage(WEB_LOGIN_FAIL);
							LogUtil.e("wxf", e.toString());
						}
					}
				});
	}
	
	
	/** 
     * 登录认证对应的listener。 
     */  
    class AuthListener implements WeiboAuthListener {     
          
        /**
         * On a valid session the token is saved with AccessTokenKeeper and the Weibo uid is used
         * as the openId with type "2"; otherwise a toast is shown and no progress dialog was
         * opened.
         */
        @Override  
        public void onComplete(Bundle values) {  
            // 从 Bundle 中解析 Token  
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);  
            if (mAccessToken.isSessionValid()) {  
                
                // 保存 Token  
                AccessTokenKeeper.writeAccessToken(LoginActivity.this, mAccessToken);  
                
                progress.show();

                regByToken(mAccessToken.getUid(), mAccessToken.getToken(), "2");
            } else {  
            	Toast.makeText(mContext, getResources().getString(R.string.weixin_token_error), 500).show();
            }  
        }   
        
        @Override  
        public void onCancel() {  
        	Toast.makeText(mContext, getResources().getString(R.string.token_cancel), 500).show();
        }  

        @Override  
        public void onWeiboException(WeiboException e) {  
        	Toast.makeText(mContext, getResources().getString(R.string.weixin_token_error), 500).show();
        }     
    }
    
    /******************************************************/
    /******************向微博发起登录请求****************/
    /******************************************************/
    
    /**
     * 启动SSO登录
     */
    public void loginSina() {
        // A new AuthListener is created for each attempt.
        mSsoHandler.authorize(new AuthListener());  
    }  
    
    /** 
     * 当 SSO 授权 Activity 退出时，该函数被调用。 
     */  
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        // Weibo SSO completes only when this result reaches authorizeCallBack.
        super.onActivityResult(requestCode, resultCode, data);  
        // SSO 授权回调  
        if (mSsoHandler != null) {  
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);  
        }
    }    
	
	/**
	 * Decides whether local data exists: any SportInfo row, any TargetHeatInfo row, or a StepsInfo
	 * row with a positive step value. For example, step rows that all hold 0 do not trigger a
	 * merge and lead straight to the download.
	 */
	private void mergeData() {
		SharedPreferenceUtil.clearStepServiceData(this);

		// 当本地有运动数据时，显示对话框，合并数据
		DbUtils defaultDBUtil = DBManager.getDefaultDbUtils(this);
		try {
			boolean isMerge = false;
			if(defaultDBUtil.count(SportInfo.class) > 0){
				isMerge = true;
			}
			if(defaultDBUtil.count(StepsInfo.class) > 0){ //step>0才需要合并
				List<StepsInfo> steps = defaultDBUtil.findAll(StepsInfo.class);
				for(StepsInfo info : steps) {
					if(info.getStepValue() > 0) {
						isMerge = true;
						break;
					}
				}
			}
			if (defaultDBUtil.count(TargetHeatInfo.class) > 0){
				isMerge = true;
			}

			if(isMerge){
				// Progress is dismissed while the merge dialog is open; the new message applies
				// when ok shows it again.
				progress.dismiss();
				progress.setMessage(getResources().getString(R.string.merge_tip));
				
				// Skips creating a second dialog while one is still showing.
				if (dialog == null || !dialog.isShowing()) {
					dialog = DialogUtil.createDialog(this,
							getString(R.string.merge_title),
							getString(R.string.merge_content),
							new DialogCallBack() {
								@Override
								public void ok() {
									// 合并
									progress.show();
									try {
										// Both buttons store the user id and save userInfo first,
										// swallowing errors; ok then merges on a worker thread,
										// while cancel posts MERGE_DATA at once and leaves the
										// local rows unmerged.
										SharedPreferenceUtil.setUserId(mContext, userInfo.getUserId());
										DBManager.getDefaultDbUtils(
												context).saveOrUpdate(
												userInfo);
									} catch (Exception e) {
									}
									doStartMergeData();
								}

								@Override
								public void cancel() {
									// 不合并
									try {
										SharedPreferenceUtil.setUserId(mContext, userInfo.getUserId());
										DBManager.getDefaultDbUtils(
												context).saveOrUpdate(
												userInfo);
									} catch (Exception e) {
									}
									Message.obtain(handler, MERGE_DATA).sendToTarget();
								}
							},
							getString(R.string.merge_ok),
							getString(R.string.cancel));
				}
			} else {
				// No local data to merge: the user is saved and the server data is downloaded.
				SharedPreferenceUtil.setUserId(mContext, userInfo.getUserId());
				DBManager.getDefaultDbUtils(context).saveOrUpdate(
						userInfo);
				progress.setMessage(getResources().getString(R.string.down_data_tip));
				doStartDownloadData();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any database error here is reported as a LOGIN_FAIL with the default message.
			handler.sendEmptyMessage(LOGIN_FAIL);
		}
	}
	
	/**
	 * 直接下载
	 */
	private void doStartDownloadData() {

		// The download window runs from 0 up to the oldest local sport time, or up to now when the
		// database reports -1; errors are only logged, and MERGE_DATA is posted either way.
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					long end_time = DBManager.getInstance(getApplicationContext()).getOldestSportTime();
					if (end_time == -1L) {
						end_time = System.currentTimeMillis();
					}
					long start_time = 0L;

					DBManager.getInstance(LoginActivity.this)
							.downloadServerSportData(start_time, end_time,
									null);
					DBManager.getInstance(LoginActivity.this)
							.downloadServerStepData(start_time, end_time,
									null);
					DBManager.getInstance(LoginActivity.this)
							.downloadServerTargetHeatsData(start_time,
									end_time, null);
				} catch (Exception e) {

					Log.e("wxf", e.toString());
				}

				Message.obtain(handler, MERGE_DATA).sendToTarget();

			}
		};

		// Runs on the NetThreadManager executor so database and network work stay off the main
		// thread.
		NetThreadManager.getInstance().execute(r);

	}

	/**
	 * 合并本地及远端数据
	 */
	private void doStartMergeData() {

		Runnable r = new Runnable() {
			@Override
			public void run() {
				// Runs the merge synchronously on this worker thread, then posts MERGE_DATA to
				// leave the screen.
				DataManagerController.doStartMergeDataSync(LoginActivity.this);

				Message.obtain(handler, MERGE_DATA).sendToTarget();

			}
		};

		NetThreadManager.getInstance().execute(r);

	}
	
	/**
	 * The back key follows the close icon's rule and returns true so the default back handling
	 * does not also run.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if(isGuide){
        		intent = new Intent(this, MainActivity.class);
        		startActivity(intent);
        		finish();
        	} else {
        		finish();
        	}
            return true;  
        }  
        return  super.onKeyDown(keyCode, event);  
    }  
}
