/*
 * Hosts a single third-party login while showing a loading panel. It reads the login type, way and
 * openId from the starting intent, then looks up the matching ThirdLogin from LoginManager and
 * starts it with a LoginResult owned by this activity. Activity results are handed to that
 * ThirdLogin, so SDK sign-in pages report back to it. Any success or failure hides the panel,
 * closes the activity, and passes the same values to LoginManager's own LoginResult.
 */
package com.evvavik.login.way;

import android.content.Intent;
import android.os.Bundle;

import com.evvavik.PGCore;
import com.evvavik.base.BaseActivity;
import com.evvavik.config.PGErrorCode;
import com.evvavik.login.LoginManager;
import com.evvavik.util.PGLog;

//代理第三方登录流程，并将结果转发给LoginManager
public class ProxyLoginActivity extends BaseActivity {

    /**
     * Handed to ThirdLogin.startLogin, so the chosen login class reports here rather than directly
     * to LoginManager.
     */
    private LoginResult loginResult;
    /**
     * Kept only so onActivityResult can forward results; it stays null until launchLogin finds a
     * login.
     */
    private ThirdLogin curThirdLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PGCore.getInstance().showLoadingPanel(this);
        loginResult = new LoginResult() {
            @Override
            public void onLoginSuccess(final int loginType, final int loginWay, final String accountId, final ThirdUserInfo userInfo) {
                // Posted with runOnUiThread, so hiding the panel, finishing and forwarding run on
                // the UI thread, whichever thread the login class reports from.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PGCore.getInstance().hideLoadingPanel(ProxyLoginActivity.this);
                        finish();
                        LoginManager.getInstance().getLoginResult().onLoginSuccess(loginType, loginWay, accountId, userInfo);
                    }
                });
            }

            @Override
            public void onLoginFail(final int loginType, final int loginWay, final int errorCode, final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PGCore.getInstance().hideLoadingPanel(ProxyLoginActivity.this);
                        finish();
                        LoginManager.getInstance().getLoginResult().onLoginFail(loginType, loginWay, errorCode, msg);
                    }
                });
            }
        };

        Intent starterIntent = getIntent();
        // A missing type extra gives -1 and ends at once with LoginTypeNotFind. loginWay defaults
        // to 1, and openId is null when it is not supplied.
        int loginType = starterIntent.getIntExtra(LoginManager.LOGIN_TYPE, -1);
        int loginWay = starterIntent.getIntExtra(LoginManager.LOGIN_WAY, 1);
        String openId = starterIntent.getStringExtra(LoginManager.OPEN_ID);

        if (loginType == -1) {
            loginResult.onLoginFail(loginType, loginWay, PGErrorCode.LoginTypeNotFind, "LoginType Not Find");
            return;
        }

        launchLogin(loginType, loginWay, openId);

    }

    private void launchLogin(int loginType, int loginWay, String openId) {
        PGLog.d("launchLogin:" +
                "loginType=" + loginType +
                "; loginWay=" + loginWay +
                "; openId=" + openId);

        // An unknown type ends with ThirdLoginNotFind through the same loginResult, so the
        // activity still hides its panel and finishes.
        ThirdLogin theLogin = LoginManager.getInstance().getThirdLogin(loginType);
        if (null == theLogin) {
            loginResult.onLoginFail(loginType, loginWay, PGErrorCode.ThirdLoginNotFind, "ThirdLogin Not Find");
            return;
        }
        curThirdLogin = theLogin;
        theLogin.startLogin(this, loginWay, openId, loginResult);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PGLog.d("ProxyLoginActivity onActivityResult:"
                + "requestCode=" + requestCode
                + "; resultCode=" + resultCode
                + "; data=" + data);
        // Results that arrive before a login has been started are only logged.
        if (null != curThirdLogin) {
            curThirdLogin.onActivityResult(requestCode, resultCode, data);
        }
    }
}
