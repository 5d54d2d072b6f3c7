/*
 * Eagerly created singleton that keeps the host activity and a shared LoginResult, and holds one
 * third-party login handler per supported type. init must run before the other methods, since it
 * stores the activity they use and builds the handler map. Only types 6 and 5 from LoginTypes are
 * built, so getThirdLogin returns null for any other type, including 2 and 3, which
 * instantiateThirdLogin also knows. startLogin hands each request to ProxyLoginActivity through
 * intent extras.
 */
package com.evvavik.login;

import android.app.Activity;
import android.content.Intent;

import com.evvavik.login.way.FacebookLogin;
import com.evvavik.login.way.GoogleLogin;
import com.evvavik.login.way.LoginResult;
import com.evvavik.login.way.ProxyLoginActivity;
import com.evvavik.login.way.QQLogin;
import com.evvavik.login.way.ThirdLogin;
import com.evvavik.login.way.WeChatLogin;
import com.evvavik.util.PGLog;

import java.util.HashMap;

/**
 * 第三方登录管理类
 */
public class LoginManager {

    private static final LoginManager ourInstance = new LoginManager();

    public final static String LOGIN_TYPE = "LoginType";
    public final static String LOGIN_WAY = "LoginWay";
    public final static String OPEN_ID = "OpenId";

    public static LoginManager getInstance() {
        return ourInstance;
    }

    // Google, Facebook
    private final int[] LoginTypes = {6, 5};
    /**
     * Filled by init; calling init again replaces each entry with a handler bound to the new
     * activity.
     */
    private HashMap<Integer, ThirdLogin> thirdLoginMap = new HashMap<>();
    private Activity mainActivity;
    private LoginResult loginResult;

    private LoginManager() {
    }

    public LoginResult getLoginResult() {
        return loginResult;
    }

    public void init(Activity activity, LoginResult result) {
        this.mainActivity = activity;
        this.loginResult = result;
        initThirdLoginMap();
    }

    private void initThirdLoginMap() {
        for (int loginType : LoginTypes) {
            ThirdLogin thirdLogin = instantiateThirdLogin(loginType);
            if (thirdLogin == null) {
                // A type with no case in instantiateThirdLogin is logged and left out of the map
                // rather than stored as null.
                PGLog.e("instantiateThirdLogin error,loginType =" + loginType);
            } else {
                thirdLoginMap.put(loginType, thirdLogin);
            }
        }
    }

    private ThirdLogin instantiateThirdLogin(int loginType) {
        switch (loginType) {
            case 2: // WeChat
                return new WeChatLogin(mainActivity);
            case 3: // QQ
                return new QQLogin(mainActivity);
            case 6: // Google
                return new GoogleLogin(mainActivity);
            case 5: // Facebook
                return new FacebookLogin(mainActivity);
            default:
                return null;
        }
    }

    public ThirdLogin getThirdLogin(int loginType) {
        if (!thirdLoginMap.containsKey(loginType))
            return null;
        // Null values are never stored, so null here means the type is not supported.
        return thirdLoginMap.get(loginType);
    }

    public void startLogin(int loginType, int loginWay, String openId) {
        // Extras are stored under the public key constants so the receiving activity can look them
        // up by the same names; openId is passed as given, even if null.
        Intent intent = new Intent(mainActivity, ProxyLoginActivity.class);
        intent.putExtra(LOGIN_TYPE, loginType);
        intent.putExtra(LOGIN_WAY, loginWay);
        intent.putExtra(OPEN_ID, openId);
        mainActivity.startActivity(intent);
    }

    /**
     * 退出第三方登录
     *
     * @param loginType 第三方登录方式
     */
    public void logout(int loginType) {
        final ThirdLogin thirdLogin = getThirdLogin(loginType);
        // Types without a handler are ignored without any error.
        if (thirdLogin != null) thirdLogin.logout(mainActivity);
    }

}
