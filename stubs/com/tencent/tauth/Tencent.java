// Stand-in for QQ login: signs in the one stand-in user and keeps the session in memory.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;

public class Tencent {
    public static final String USER_OPEN_ID = "QQSTANDIN0000000000000000000001";
    public static final String USER_NAME = "QQ Stand-in";
    public static final String TOKEN = "qq-stand-in-token";
    public static final String PHOTO_URL = "https://accountapi.example/stub/avatar.png";
    // The session of the last login, until logout
    private static JSONObject session;
    private String accessToken;
    private String openId;

    public static void setIsPermissionGranted(boolean granted) {
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent();
    }

    /**
     * Always false; this stub's login answers directly, not through an activity result.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    /**
     * Shows no QQ screen and ignores params; posts the fixed session to the listener on the main
     * looper.
     */
    public int login(Activity activity, IUiListener listener, HashMap<String, Object> params) {
        try {
            session = new JSONObject()
                    .put("access_token", TOKEN)
                    .put("expires_in", "7776000")
                    .put("openid", USER_OPEN_ID);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        final JSONObject answer = session;
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(answer));
        return 0;
    }

    public void checkLogin(IUiListener listener) {
        final JSONObject answer = new JSONObject(Collections.singletonMap("ret", isSessionValid() ? 0 : -1));
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(answer));
    }

    public void logout(Context context) {
        accessToken = null;
        openId = null;
        session = null;
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * expiresIn is ignored here, so isSessionValid never sees an expiry, unlike the SDK.
     */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public QQToken getQQToken() {
        return new QQToken(openId);
    }

    public JSONObject loadSession(String appId) {
        return session;
    }

    public void initSessionCache(JSONObject session) {
        if (session != null) {
            accessToken = session.optString("access_token", null);
            openId = session.optString("openid", null);
        }
    }
}
