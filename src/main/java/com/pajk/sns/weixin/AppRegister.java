/*
 * A broadcast receiver that, for every intent it receives, creates a WeChat API object without an
 * app id and then registers the app's id with it.
 */
package main.java.com.pajk.sns.weixin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final IWXAPI api = WXAPIFactory.createWXAPI(context, null);

        api.registerApp("YOUR_WEIXIN_APP_ID");

    }
}
