/*
 * Reports how a login ended: the account and profile, or an error code and message.
 */
package com.evvavik.login.way;

//登录结果回调
public interface LoginResult {
    void onLoginSuccess(int loginType, int loginWay, String accountId, ThirdUserInfo thirdUserInfo);

    void onLoginFail(int loginType, int loginWay, int errorCode, String msg);
}
