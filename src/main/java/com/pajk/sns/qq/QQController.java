/*
 * Builds QQ share requests and hands them to the Tencent QQ SDK. getInstance keeps one controller
 * for the activity that last asked, and the constructor runs init to create the QQAuth and the
 * QQShare tied to that activity. sendMessage turns optional strings into a Bundle of share keys,
 * filling in the target URL and app name when they are missing. doShareToQQ then submits the
 * Bundle on a new thread, along with the caller's IUiListener.
 */
package main.java.com.pajk.sns.qq;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;

public class QQController
{
    private static QQController Instance;

    /**
     * Static, so each new controller's init replaces the auth that any earlier controller set
     * here.
     */
    public static QQAuth mQQAuth;

    private QQShare mQQShare = null;
    /**
     * Holds the listener of the latest sendMessage call.
     */
    private IUiListener mSnsResponseListener;
    private Context mContext;
    private Activity mActivity;

    public QQController(Context context, Activity activity)
    {
        mContext = context;
        mActivity = activity;
        init();
    }

    /**
     * Lazy singleton without synchronization; it is made again when another activity asks, so a
     * share always starts from the activity that asked for it.
     */
    public static QQController getInstance(Context context, Activity activity)
    {
        if (Instance == null || Instance.mActivity != activity)
        {
            Instance = new QQController(context, activity);
        }

        return Instance;
    }

    /**
     * The QQShare is built from the token of the QQAuth created just before it, so these two lines
     * must stay in this order.
     */
    public void init()
    {
        mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", mActivity);
        mQQShare = new QQShare(mActivity, mQQAuth.getQQToken());
    }

    public static boolean isSupported(Context context)
    {
        return true;
    }


    public void sendMessage(String title, String url, String description, String privShareImageUrl, String privImageUrl, String appName, IUiListener lsn)
    {
        final Bundle params = new Bundle();
        mSnsResponseListener = lsn;
        int message_type = QQShare.SHARE_TO_QQ_TYPE_DEFAULT;
        // 有图片时改用图片分享类型
        if (!TextUtils.isEmpty(privImageUrl))
        {
            // A local image switches the share type from the default to the image-only type 5; a
            // remote image alone keeps the default share with title, link and summary.
            message_type = 5;
        }
        if (!TextUtils.isEmpty(title))
        {
            params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        }

        // The target URL key is always set; when no URL is given, a fixed default address is used.
        if (!TextUtils.isEmpty(url))
        {
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
        }
        else
        {
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, "http://news.qq.com");
        }

        if (!TextUtils.isEmpty(description))
        {
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, description);
        }
        if (!TextUtils.isEmpty(privImageUrl))
        {
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, privImageUrl);
        }
        if (!TextUtils.isEmpty(privShareImageUrl))
        {
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, privShareImageUrl);
        }
        // When no app name is given, the application's label resource is read, so this key is
        // always present.
        if (!TextUtils.isEmpty(appName))
        {
            params.putString(QQShare.SHARE_TO_QQ_APP_NAME, appName);
        }
        else
        {
            String appLabel = mContext.getResources().getString(mContext.getApplicationInfo().labelRes);
            params.putString(QQShare.SHARE_TO_QQ_APP_NAME, appLabel);
        }
        // Example: title "Hi", no url and local image "/a.png" give a Bundle with the title, the
        // default target URL, the local image path, the app label and type 5.
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, message_type);

        doShareToQQ(params);
    }

    private void doShareToQQ(final Bundle params)
    {
        // Copied into locals so the thread shares with the activity and listener of this call,
        // even if the fields change before it runs.
        final Activity activity = mActivity;
        final IUiListener listener = mSnsResponseListener;
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                mQQShare.shareToQQ(activity, params, listener);
            }
        }).start();
    }
}
