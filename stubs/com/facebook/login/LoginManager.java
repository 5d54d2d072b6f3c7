// Stand-in for Facebook login: signs in the one stand-in user and answers the registered
// callback on the main looper.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    public static final String USER_ID = "100000000000001";
    public static final String USER_NAME = "Facebook Stand-in";
    public static final String TOKEN = "fb-stand-in-token";
    public static final String PHOTO_URL = "https://accountapi.example/stub/avatar.png";
    private static final LoginManager instance = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * No login screen opens and the permissions are ignored; the token is set at once and success
     * posted. Facebook shows its login UI first.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final AccessToken token = new AccessToken(TOKEN, USER_ID);
        AccessToken.setCurrentAccessToken(token);
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(new LoginResult(token)));
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
