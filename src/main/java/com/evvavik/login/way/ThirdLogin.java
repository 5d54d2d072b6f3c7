/*
 * Base for third-party login providers: subclasses set loginType in their constructors, and
 * startLogin records the caller's result sink and login way, then dispatches to the subclass's
 * manual or automatic login, which reports back through loginResult.
 */
package com.evvavik.login.way;

import android.app.Activity;
import android.content.Intent;

import com.evvavik.config.PGErrorCode;
import com.evvavik.util.PGLog;

public abstract class ThirdLogin{
	protected int loginType, loginWay;
	protected LoginResult loginResult;
	
	/**
	 * Both fields are stored before dispatch because subclass callbacks read them later; a way of
	 * 0 or 4 reports LoginWayNotFind at once.
	 */
	public final void startLogin(Activity activity, int loginWay, String openId, LoginResult result){
		loginResult = result;
		this.loginWay = loginWay;
		// 1: manual login; 2 and 3: automatic login
		if(loginWay == 1){
			PGLog.e("---manualLogin loginType=" + loginType);
			manualLogin(activity);
		}else if(loginWay == 2 || loginWay == 3){
			PGLog.e("---autoLogin loginType=" + loginType + " ;openId=" + openId);
			autoLogin(activity, openId);
		}else{
			loginResult.onLoginFail(loginType, loginWay, PGErrorCode.LoginWayNotFind, "LoginWay Not Find");
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		
	}
	
	public abstract void manualLogin(Activity activity);
	public abstract void autoLogin(Activity activity, String openId);
	public abstract void logout(Activity activity);
}
