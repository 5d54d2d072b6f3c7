// Stand-in for the QQ profile request: answers the stand-in user's nickname and photo on the main looper.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(final IUiListener listener) {
        try {
            final JSONObject profile = new JSONObject()
                    .put("nickname", Tencent.USER_NAME)
                    .put("figureurl_qq_2", Tencent.PHOTO_URL);
            new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(profile));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
