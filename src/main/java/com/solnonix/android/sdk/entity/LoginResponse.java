/*
 * Parses a login reply JSON string into token, state, message and the nested data userId,
 * returning itself for chaining.
 */
package com.solnonix.android.sdk.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆返回
 */
public class LoginResponse extends BaseResponse {
    private String token;
    private String userId;

    public LoginResponse deseries(String loginResponse) {
        if (loginResponse == null) return null;
        try {
            // Only this constructor can throw, since the opt getters return defaults for missing
            // keys; on malformed text the fields keep earlier values and this object is still
            // returned.
            JSONObject loginObj = new JSONObject(loginResponse);
            token = loginObj.optString("token");
            state = loginObj.optInt("state");
            message = loginObj.optString("message");
            JSONObject dataObj = loginObj.optJSONObject("data");
            if (dataObj != null) {
                userId = dataObj.optString("userId");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
