/*
 * Signs a player in with Facebook and checks the Facebook user against the game server before
 * reporting success. manualLogin and autoLogin open the SDK login; its outcome only arrives when
 * onActivityResult passes the activity result to mCallbackManager, which fires the callback
 * registered in the constructor. On success the Facebook user id goes to verifyFacebookUser, which
 * posts it with game details to the server. If the server answers ok, attainUserInfo fetches the
 * profile through the Graph API. Every outcome ends in exactly one onLoginSuccess or onLoginFail
 * call on the inherited loginResult, tagged with loginType and loginWay.
 */
package com.evvavik.login.way;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.evvavik.PGCore;
import com.evvavik.config.PGErrorCode;
import com.evvavik.config.PGGameInfo;
import com.evvavik.config.URLProvider;
import com.evvavik.net.NetRequest;
import com.evvavik.net.NetworkUtil;
import com.evvavik.net.RequestCallback;
import com.evvavik.net.RequestResult;
import com.evvavik.util.PGLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLogin extends ThirdLogin {

    /**
     * Receives the activity results passed in by onActivityResult; without that forwarding none of
     * the three callback methods below ever runs.
     */
    private CallbackManager mCallbackManager;
    /**
     * Kept only so its Resources can be used when the profile image is loaded in attainUserInfo.
     */
    private Activity mainActivity;

    public FacebookLogin(Activity activity) {
        super();
        mainActivity = activity;

        // Passed unchanged in every success and fail report, so the receiver can tell which login
        // class answered.
        loginType = 5;
        mCallbackManager = CallbackManager.Factory.create();
        // The callback is tied to this instance's mCallbackManager, so it only fires for results
        // that reach this object's onActivityResult.
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<com.facebook.login.LoginResult>() {
            @Override
            public void onSuccess(com.facebook.login.LoginResult loginResult) {
                PGLog.d("FacebookLogin onSuccess: loginResult" + loginResult.toString());
                PGLog.d("onSuccess: AccessToken.getCurrentAccessToken().toString()=" + AccessToken.getCurrentAccessToken().toString());
                // SDK success does not end the login: the caller hears nothing until the server
                // check or the profile fetch reports.
                verifyFacebookUser(loginResult.getAccessToken().getUserId());
            }

            @Override
            public void onCancel() {
                loginResult.onLoginFail(loginType, loginWay, PGErrorCode.FacebookLoginCancel, "facebook login cancel");
            }

            @Override
            public void onError(FacebookException exception) {
                loginResult.onLoginFail(loginType, loginWay, PGErrorCode.FacebookLoginException, "onError: " + exception.getMessage());
            }
        });
    }

    @Override
    public void autoLogin(Activity activity, String openId) {
        AccessToken tokenCache = AccessToken.getCurrentAccessToken();
        // A cached token counts only if it exists and has not expired.
        boolean isLoggedIn = tokenCache != null && !tokenCache.isExpired();
        PGLog.d("startAutoLogin: hasCache=" + isLoggedIn);

        // Example: a cached token for user "123" checked against openId "456" fails here with
        // FacebookLoginCacheInvalid. A matching, unexpired token still goes through
        // logInWithReadPermissions, whose outcome comes back through the registered callback.
        if (!isLoggedIn
                || !openId.equals(tokenCache.getUserId())) {
            loginResult.onLoginFail(loginType, loginWay, PGErrorCode.FacebookLoginCacheInvalid, "facebook login cache invalid");
        } else {
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
        }
    }

    @Override
    public void manualLogin(Activity activity) {
        // Asks only for public_profile; the result returns through onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
    }

    @Override
    public void logout(Activity activity) {
        LoginManager.getInstance().logOut();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The CallbackManager picks out the SDK's own results and dispatches them to onSuccess,
        // onCancel or onError.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * On success the reported account id is the server's account_id, not the Facebook user id; the
     * Facebook id is kept as the openId in ThirdUserInfo.
     */
    private void verifyFacebookUser(final String openId) {
        Map<String, String> properties = new HashMap<>();
        PGGameInfo pgGameInfo = PGCore.getInstance().getGameInfo();

        properties.put("openid", openId);
        properties.put("game_name", pgGameInfo.getGameName());
        properties.put("game_version", pgGameInfo.getUIVersionName());
        properties.put("channel_name", pgGameInfo.getChannelName());
        properties.put("plf", pgGameInfo.getPlatform());

        NetRequest.send(URLProvider.getURL(URLProvider.URLCode.FACEBOOK_LOGIN_VERIFY_URL), properties, false, new RequestCallback() {
            @Override
            public void onFinished(RequestResult requestResult) {
                // Only code 1001 has a body that gets parsed. Code 1003 is reported as
                // FacebookLoginException, and any other code as FacebookLoginError, each with the
                // raw resultMsg appended.
                if (requestResult.resultCode == 1001) {
                    try {
                        JSONObject jsonObject = new JSONObject(requestResult.resultMsg);
                        String result = jsonObject.getString("result");
                        // The value is unused, but getString throws JSONException when "msg" is
                        // absent, so such a reply is reported as an exception even if result is
                        // ok.
                        jsonObject.getString("msg");
                        // Lowercased first, so "OK" or "Ok" also pass. A missing account_id then
                        // throws and is reported from the catch block.
                        if ("ok".equals(result.toLowerCase())) {
                            String accountId = jsonObject.getString("account_id");
                            attainUserInfo(accountId, openId);
                        } else {
                            loginResult.onLoginFail(loginType, loginWay, PGErrorCode.FacebookLoginError, "facebook login error");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        loginResult.onLoginFail(loginType, loginWay, PGErrorCode.FacebookLoginException, "verifyFacebookUser exception:" + e.getMessage());
                    }
                } else if (requestResult.resultCode == 1003) {
                    loginResult.onLoginFail(loginType, loginWay, PGErrorCode.FacebookLoginException, "verifyFacebookUser exception:" + requestResult.resultMsg);
                } else {
                    loginResult.onLoginFail(loginType, loginWay, PGErrorCode.FacebookLoginError, "verifyFacebookUser error:" + requestResult.resultMsg);
                }
            }
        });
    }

    /**
     * Runs an asynchronous Graph "/me" request with the current access token. Its callback builds
     * the user info from the Facebook id, name, picture URL and downloaded image, then reports
     * success with the server's accountId.
     */
    private void attainUserInfo(final String accountId, final String openId) {
        Bundle parameters = new Bundle();
        parameters.putString("fields", "picture,name,id,email");

        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me",
                parameters,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        /* handle the result */
                        try {
                            JSONObject userObj = response.getJSONObject();
                            PGLog.e("userObj=" +userObj.toString());
                            String nickName = userObj.getString("name");
                            // The URL sits under picture.data.url; a missing level at any point
                            // throws and is caught below.
                            String imageUrl = userObj.getJSONObject("picture").getJSONObject("data").getString("url");
                            PGLog.e("onCompleted: imageUrl=" + imageUrl);
                            Drawable headImage = NetworkUtil.getHTTPImage(imageUrl, mainActivity.getResources());
                            ThirdUserInfo userInfo = new ThirdUserInfo(openId, nickName, imageUrl, headImage);
                            loginResult.onLoginSuccess(loginType, loginWay, accountId, userInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                            loginResult.onLoginFail(loginType, loginWay, PGErrorCode.FacebookAttainUserInfoFail, "facebook attain user info fail" + ",msg=" + e.getMessage());
                        }
                    }
                });

        request.executeAsync();
    }

}
