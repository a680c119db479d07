/*
 * Shares content to WeChat, either to a friend chat or to the Moments timeline, through one
 * process-wide controller. getInstance keeps a single instance bound to the application context.
 * init creates and registers the IWXAPI, and isSupported and sendTextMessage call it themselves
 * when it has not run yet. sendTextMessage builds a webpage message when a URL is given and an
 * image message otherwise, then reports the outcome once through the optional listener.
 */
package main.java.com.pajk.sns.weixin;

import java.io.ByteArrayOutputStream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import main.java.com.pajk.sns.SnsErrorCode;
import main.java.com.pajk.sns.lsn.OnSnsResponseListener;

/**
 * 微信分享: 发到好友会话或朋友圈。
 */
public class WeiXinController
{
    /** 与登录使用的微信AppID相同 */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * Shared by every caller; once it exists, later getInstance calls ignore their context
     * argument.
     */
    private static WeiXinController Instance;

    private Context mContext;
    private IWXAPI iwxapi;

    private WeiXinController(Context context)
    {
        // Keeping the application context rather than the caller's stops the static instance from
        // holding an Activity alive.
        mContext = context.getApplicationContext();
    }

    public static WeiXinController getInstance(Context context)
    {
        if (Instance == null)
        {
            Instance = new WeiXinController(context);
        }
        return Instance;
    }

    /** 创建微信API并注册AppID */
    public void init()
    {
        // The third argument turns signature checking off in the SDK factory.
        iwxapi = WXAPIFactory.createWXAPI(mContext, APP_ID, false);
        iwxapi.registerApp(APP_ID);
    }

    public IWXAPI getIwxapi()
    {
        return iwxapi;
    }

    /** 已安装微信且支持开放接口 */
    public boolean isSupported()
    {
        if (iwxapi == null)
        {
            init();
        }
        // WeChat must be installed and must also support the open API.
        return iwxapi.isWXAppInstalled() && iwxapi.isWXAppSupportAPI();
    }

    /**
     * 有网页地址时分享网页, 否则分享图片(bm, 或本地图片picPath)。
     *
     * @param toTimeline true 朋友圈, false 好友会话
     */
    public void sendTextMessage(String title, String content, String picPath, String picUrl, String webUrl,
            Bitmap bm, boolean toTimeline, OnSnsResponseListener lsn)
    {
        if (iwxapi == null)
        {
            init();
        }
        WXMediaMessage msg;
        // The web URL wins over any image: bm and picPath are ignored whenever webUrl is
        // non-empty.
        if (!TextUtils.isEmpty(webUrl))
        {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = webUrl;
            msg = new WXMediaMessage(webpage);
        }
        else
        {
            Bitmap image = bm;
            // A bitmap passed in takes priority; picPath is decoded only when bm is null.
            if (image == null && !TextUtils.isEmpty(picPath))
            {
                image = BitmapFactory.decodeFile(picPath);
            }
            if (image == null)
            {
                // With neither a bitmap nor a decodable file, the listener gets FAILED and no
                // request is sent.
                response(lsn, SnsErrorCode.FAILED, "没有可分享的内容");
                return;
            }
            WXImageObject imageObject = new WXImageObject();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The image is PNG-encoded, where the quality value has no effect because PNG is
            // lossless, and it is sent as raw bytes.
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
            imageObject.imageData = out.toByteArray();
            msg = new WXMediaMessage(imageObject);
        }
        msg.title = title;
        msg.description = content;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id that labels this request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // SUCCESS only means sendReq accepted the request; its boolean return is the only thing
        // checked.
        if (iwxapi.sendReq(req))
        {
            response(lsn, SnsErrorCode.SUCCESS, null);
        }
        else
        {
            response(lsn, SnsErrorCode.FAILED, "分享失败");
        }
    }

    /**
     * The listener is optional; when it is null, the result is dropped.
     */
    private void response(OnSnsResponseListener lsn, SnsErrorCode code, String msg)
    {
        if (lsn != null)
        {
            lsn.response(code, msg);
        }
    }
}
