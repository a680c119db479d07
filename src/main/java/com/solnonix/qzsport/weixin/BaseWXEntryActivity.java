/*
 * Base activity that takes WeChat SDK callbacks for the app's WeChat login. onCreate builds and
 * registers the API object, then passes the launching intent to it. onNewIntent does the same for
 * intents sent to an instance that already exists, so onResp runs in either case. onResp shows a
 * failed result as a toast and closes the activity. On success it broadcasts the returned auth
 * code, within this app's package, to the login screen. Subclasses also get a loading dialog
 * helper they can share.
 */
package com.solnonix.qzsport.weixin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.solnonix.android.sdk.utils.LogUtil;
import com.solnonix.qzsport.R;
import com.solnonix.qzsport.dialog.LoadingDialog;
import com.solnonix.qzsport.ui.BaseActivity;
import com.solnonix.qzsport.ui.LoginActivity;
import com.solnonix.qzsport.utils.DialogUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public abstract class BaseWXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private IWXAPI iwxapi;

    private String weixinAppID;

    private LoadingDialog loadingDialog;

    private static final String TAG = "BaseWXEntryActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //微信的AppID
        weixinAppID = "YOUR_WECHAT_APP_ID";
        //创建IWXAPI实例
        iwxapi = WXAPIFactory.createWXAPI(this, weixinAppID, false);
        //将AppID注册到微信的SDK当中
        iwxapi.registerApp( weixinAppID );

        // This runs after iwxapi is created and registered; handleIntent calls back onReq or
        // onResp on this activity.
        iwxapi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent calls return this one instead of the
        // launch intent.
        setIntent(intent);
        iwxapi.handleIntent(intent, this);
    }

    // 处理微信发出的向第三方应用请求的事件
    @Override
    public void onReq(BaseReq baseReq) {

    }

    // 处理第三方向微信发送请求后的结果
    @Override
    public void onResp(BaseResp resp) {

        int result;

        // Any error code other than the three listed gets the unknown message.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = R.string.login_weixin_errcode_success;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = R.string.login_weixin_errcode_cancel;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = R.string.login_weixin_errcode_deny;
                break;
            default:
                result = R.string.login_weixin_errcode_unknown;
                break;
        }

        // On failure the user sees the message and the activity finishes without broadcasting.
        if( resp.errCode != BaseResp.ErrCode.ERR_OK ){
            Toast.makeText(this, result, Toast.LENGTH_LONG).show();
            finish();
        }else{
            //成功了，那么给主界面发广播
            SendAuth.Resp sendResp = (SendAuth.Resp) resp;
            // The cast on the line above treats a successful response as a login auth response;
            // its code is the value that the broadcast carries.
            String code = sendResp.code;

            LogUtil.d("wxf", "openid:" + sendResp.openId
                    + ",transaction:" + sendResp.transaction + ",state:"
                    + sendResp.state + ",url:" + sendResp.url+",openid="+sendResp.openId);


            Intent intent = new Intent(LoginActivity.WECHAT_LOGIN_ACTION);
            intent.putExtra("code", code);
            // setPackage limits delivery to receivers inside this app, so other apps do not get
            // the code.
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
    }

    /**
     * Creates the dialog once and reuses it. A null or empty msg keeps the earlier text, and show
     * is skipped while the dialog is already visible.
     */
    protected void showLoadingDialog(String msg)
    {
        if (loadingDialog==null)
        {
            loadingDialog= DialogUtil.showLoadingDialog(this, msg, true);
        }
        if (!TextUtils.isEmpty(msg))
        {
            loadingDialog.setDlgMessage(msg);
        }
        if (!loadingDialog.isShowing())
        {
            loadingDialog.show();
        }
    }

    protected void hideLoadingDialog()
    {
        // The null check covers calls made before any dialog was created.
        if (loadingDialog!=null&&loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
        }
    }

}
