/*
 * Saves and restores a Weibo OAuth2 token (uid, token string, expiry time) in a private
 * SharedPreferences file, so writeAccessToken and readAccessToken must agree on the file name and
 * keys.
 */
package main.java.com.pajk.sns.weibo;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 微博授权令牌(uid、token、过期时间)保存在 SharedPreferences 中。
 */
public class AccessTokenKeeper
{
    private static final String PREFERENCES_NAME = "weibo_access_token";
    private static final String KEY_UID = "uid";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_EXPIRES_TIME = "expires_time";

    public static void writeAccessToken(Context context, Oauth2AccessToken token)
    {
        // A null context or token is ignored: nothing is written, and nothing already stored is
        // cleared.
        if (context == null || token == null)
        {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // All three keys are written in one edit, and commit() writes synchronously on the calling
        // thread.
        pref.edit()
                .putString(KEY_UID, token.getUid())
                .putString(KEY_ACCESS_TOKEN, token.getToken())
                .putLong(KEY_EXPIRES_TIME, token.getExpiresTime())
                .commit();
    }

    /** 没有保存过时返回null */
    public static Oauth2AccessToken readAccessToken(Context context)
    {
        if (context == null)
        {
            return null;
        }
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Only the token key decides whether anything was saved; a missing uid falls back to an
        // empty string and a missing expiry to 0.
        if (!pref.contains(KEY_ACCESS_TOKEN))
        {
            return null;
        }
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.setUid(pref.getString(KEY_UID, ""));
        token.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
        token.setExpiresTime(pref.getLong(KEY_EXPIRES_TIME, 0));
        return token;
    }
}
