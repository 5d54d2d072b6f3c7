/*
 * Signs a player in with a Google account and confirms it with the game server. manualLogin drops
 * any previous account and starts the sign-in page. The host activity must pass the result back to
 * onActivityResult, which hands the account to handleSignInResult. autoLogin instead tries a
 * silent sign-in and accepts the account only if its id equals the stored openId. Both paths end
 * in verifyGoogleLogin, which posts the id and ID token to the server and, on an ok reply, reports
 * success with user info built from the account.
 */
package com.evvavik.login.way;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.evvavik.PGCore;
import com.evvavik.config.PGErrorCode;
import com.evvavik.config.PGGameInfo;
import com.evvavik.config.URLProvider;
import com.evvavik.net.NetRequest;
import com.evvavik.net.NetworkUtil;
import com.evvavik.net.RequestCallback;
import com.evvavik.net.RequestResult;
import com.evvavik.util.PGLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GoogleLogin extends ThirdLogin {
    /**
     * Passed to requestIdToken so that the signed-in account carries the ID token that
     * verifyGoogleLogin sends to the server.
     */
    private final static String WEBCLIENTID = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";
    public static final String TAG = "---GoogleLogin";
    Activity mainActivity;
    /**
     * Tags the sign-in intent; onActivityResult ignores results with any other request code.
     */
    private static final int RC_SIGN_IN = 9001;


    private GoogleSignInClient mGoogleSignInClient;

    public GoogleLogin(Activity activity) {
        super();
        mainActivity = activity;

        loginType = 6;

        // The ID token, profile and email are requested here; verifyGoogleLogin sends the token
        // and generateThirdUserInfo reads the display name and photo URL.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(WEBCLIENTID)
                .requestProfile()
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
    }

    @Override
    public void manualLogin(Activity activity) {
        // Any previous account is signed out before the sign-in page opens; the sign-out task is
        // not waited on.
        if (isSignedIn()) {
            PGLog.d("logout old google account");
            mGoogleSignInClient.signOut();
        }
        signIn(activity);
    }

    @Override
    public void autoLogin(Activity activity, String openId) {
        // A silent sign-in renews the cached account's ID token, which lasts an hour.
        mGoogleSignInClient.silentSignIn().addOnCompleteListener(task -> {
            // A failed silent sign-in is treated like a missing account and falls to the
            // cache-invalid branch.
            GoogleSignInAccount googleSignInAccount = task.isSuccessful() ? task.getResult() : null;

            // Example: a silent sign-in that returns account id "111" while openId is "222" fails
            // with GoogleLoginCacheInvalid, and no server call is made.
            if (googleSignInAccount != null
                && googleSignInAccount.getId().equals(openId)) {
                verifyGoogleLogin(googleSignInAccount);
            } else {
                loginResult.onLoginFail(loginType, loginWay, PGErrorCode.GoogleLoginCacheInvalid, "google login cache invalid");
            }
        });
    }

    @Override
    public void logout(Activity activity) {
        // Does nothing when GoogleSignIn has no last signed-in account.
        if (isSignedIn()) {
            PGLog.d("logout old google account");
            mGoogleSignInClient.signOut();
        }
    }

    //    通过GoogleSignIn记录的最后登录账号，判断是否存在着登录状态
    private boolean isSignedIn() {
        return GoogleSignIn.getLastSignedInAccount(mainActivity) != null;
    }

    /**
     * Launch Google SignIn page
     * @param activity current activity
     */
    private void signIn(Activity activity) {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        PGLog.d("signIn:" + activity.getLocalClassName());
        // The result comes back to the host activity's onActivityResult, which must forward it
        // here, as ProxyLoginActivity does.
        activity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PGLog.d("---onActivityResult:" + requestCode);
        // Results from other request codes are passed to super only.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> task) {
        PGLog.d("---handleSignInResult");
        try {
            // getResult rethrows a sign-in failure as ApiException. On success the account is
            // verified straight away, with no openId comparison as in autoLogin.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            verifyGoogleLogin(account);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            PGLog.d("signInResult:failed code=" + e.getStatusCode());
            loginResult.onLoginFail(loginType, loginWay, PGErrorCode.GoogleLoginException, "signInResult:failed code=" + e.getStatusCode());
        }
    }

    private void verifyGoogleLogin(final GoogleSignInAccount account) {
        PGLog.d("---start verifyGoogleLogin");
        Map<String, String> properties = new HashMap<>();
        PGGameInfo pgGameInfo = PGCore.getInstance().getGameInfo();

        properties.put("openid", account.getId());
        properties.put("game_name", pgGameInfo.getGameName());
        properties.put("game_version", pgGameInfo.getUIVersionName());
        properties.put("channel_name", pgGameInfo.getChannelName());
        // The server gets the ID token along with the account id, so it can check the token itself
        // rather than rely on openid alone.
        properties.put("id_token", account.getIdToken());
        properties.put("plf", pgGameInfo.getPlatform());

        NetRequest.send(URLProvider.getURL(URLProvider.URLCode.GOOGLE_LOGIN_VERIFY_URL), properties, false, new RequestCallback() {
            @Override
            public void onFinished(RequestResult requestResult) {
                // The reply codes map the same way as in the Facebook login: 1001 is parsed, 1003
                // is reported as VerifyException, and any other code as VerifyError.
                if (requestResult.resultCode == 1001) {
                    try {
                        JSONObject jsonObject = new JSONObject(requestResult.resultMsg);
                        String result = jsonObject.getString("result");
                        jsonObject.getString("msg");
                        if ("ok".equals(result.toLowerCase())) {
                            String accountId = jsonObject.getString("account_id");
                            ThirdUserInfo thirdUserInfo = generateThirdUserInfo(account);
                            loginResult.onLoginSuccess(loginType, loginWay, accountId, thirdUserInfo);
                        } else {
                            loginResult.onLoginFail(loginType, loginWay, PGErrorCode.GoogleLoginVerifyError, "verifyGoogleLogin error:" + requestResult.resultMsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        loginResult.onLoginFail(loginType, loginWay, PGErrorCode.GoogleLoginVerifyException, "verifyGoogleLogin exception:" + e.getMessage());
                    }
                } else if (requestResult.resultCode == 1003) {
                    loginResult.onLoginFail(loginType, loginWay, PGErrorCode.GoogleLoginVerifyException, "verifyGoogleLogin exception:" + requestResult.resultMsg);
                } else {
                    loginResult.onLoginFail(loginType, loginWay, PGErrorCode.GoogleLoginVerifyError, "verifyGoogleLogin error:" + requestResult.resultMsg);
                }
            }
        });
    }

    /**
     * Builds the user info from the Google account id, display name, photo URL, and the image
     * loaded with the activity's resources.
     */
    private ThirdUserInfo generateThirdUserInfo(GoogleSignInAccount account) {
        String headImageUrl = account.getPhotoUrl().toString();
        PGLog.d("---generateThirdUserInfo:headImageUrl=" + headImageUrl);
        Drawable headImage = NetworkUtil.getHTTPImage(headImageUrl, mainActivity.getResources());
        return new ThirdUserInfo(account.getId(), account.getDisplayName(), headImageUrl, headImage);
    }


}
