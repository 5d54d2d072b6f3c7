/*
 * Runs QQ sign-in through the Tencent SDK for the shared ThirdLogin flow and reports the outcome
 * through loginResult, tagged with loginType 3. Manual login opens the SDK login with
 * loginListener, and onActivityResult hands the returned result back to the SDK. loginListener
 * stores the token, expiry and openid in fields, installs them on the SDK instance and requests
 * the user profile. Auto login restores the SDK's saved session, checks it against the caller's
 * openId, then calls checkLogin, whose listener reloads the session and requests the profile.
 * attainAndVerifyUserInfo posts qqOpenId with game details to the login server and, on an "ok"
 * reply, reports success with the account id and profile fields.
 */
package com.evvavik.login.way;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.evvavik.PGCore;
import com.evvavik.config.PGCommonConst;
import com.evvavik.config.PGErrorCode;
import com.evvavik.config.PGGameInfo;
import com.evvavik.config.URLProvider;
import com.evvavik.net.NetRequest;
import com.evvavik.net.NetworkUtil;
import com.evvavik.net.RequestCallback;
import com.evvavik.net.RequestResult;
import com.evvavik.util.PGLog;
import com.tencent.connect.UserInfo;
import com.tencent.connect.common.Constants;
import com.tencent.tauth.DefaultUiListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QQLogin extends ThirdLogin {
	public static final String TAG = "---QQLogin";
	/**
	 * SDK client created once in the constructor; both login paths read and change the session it
	 * holds.
	 */
	private Tencent mTencent;
	private Activity mainActivity;
	/**
	 * Filled by loginListener from the login response; qqOpenId is later sent to the server by
	 * attainAndVerifyUserInfo.
	 */
	String qqToken, qqExpires, qqOpenId;

	public QQLogin(Activity activity) {
		mainActivity = activity;
		// loginWay is left unset here; startLogin assigns it before any login call.
		loginType = 3;

		Tencent.setIsPermissionGranted(true);
		// Built with the application context rather than the activity, plus the app id and a file
		// provider authority.
		mTencent = Tencent.createInstance(PGCommonConst.QQ_APP_ID, mainActivity.getApplicationContext(), "com.example.sdk.fileprovider");
	}

	@Override
	public void manualLogin(Activity activity) {
		HashMap<String, Object> otherParams = new HashMap<String, Object>();
		// Only the sensor-landscape orientation adds the restore flag; portrait or fixed-landscape
		// activities add nothing.
		if( activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE ){
			otherParams.put(Constants.KEY_RESTORE_LANDSCAPE, true);
		}
		otherParams.put(Constants.KEY_SCOPE, "all");
		otherParams.put(Constants.KEY_QRCODE, false);
		otherParams.put(Constants.KEY_ENABLE_SHOW_DOWNLOAD_URL, false);
		// A still-valid session is logged out first, so the new login starts from a cleared
		// session.
		if(mTencent.isSessionValid())
		{
			PGLog.d("QQLogin: logout before login");
			mTencent.logout(activity);
		}
		// The response reaches loginListener, including when it comes back as an activity result
		// forwarded by onActivityResult.
		mTencent.login(activity, loginListener, otherParams);
	}

	@Override
	public void autoLogin(Activity activity, String openId) {
		if( null == mTencent ){
			loginResult.onLoginFail(loginType, loginWay, PGErrorCode.QQLoginCacheInvalid,"auto login mTencent == null" );
			return;
		}
		// With no token in memory, the session the SDK saved under the app id is loaded and
		// installed before validity is checked.
		if (TextUtils.isEmpty(mTencent.getAccessToken())) {
			JSONObject obj = mTencent.loadSession(PGCommonConst.QQ_APP_ID);
			mTencent.initSessionCache(obj);
		}
		
		// An expired restored session or one without an openid both end with QQLoginCacheInvalid.
		if (!mTencent.isSessionValid() || null == mTencent.getQQToken().getOpenId() ) {
			loginResult.onLoginFail(loginType, loginWay, PGErrorCode.QQLoginCacheInvalid,"auto login fail, !mTencent.isSessionValid() || mTencent.getQQToken().getOpenId() == null" );
			return;
		}

		// openId is dereferenced, so callers must pass non-null; a cached openid "A" with a passed
		// "B" fails here without contacting the SDK.
		if(!openId.equals(mTencent.getQQToken().getOpenId()))
		{
			loginResult.onLoginFail(loginType, loginWay, PGErrorCode.QQLoginCacheInvalid,"auto login openId not match" );
			return;
		}
		else
		{
			// Asks the SDK to check the current session; the outcome arrives in autoLoginListener.
			mTencent.checkLogin(autoLoginListener);
		}
		
	}
	@Override
	public void logout(Activity activity){
		if(mTencent.isSessionValid())
		{
			mTencent.logout(activity);
		}
	}
	IUiListener loginListener = new DefaultUiListener() {
		@Override
		public void onComplete(Object response) {
			try {
				final JSONObject obj = (JSONObject) response;
				Log.e(TAG, "onComplete");
				// getString throws when a key is missing, which the catch reports as
				// QQLoginException; the empty check below covers keys present but empty.
				qqToken = obj.getString("access_token");
				qqExpires = obj.getString("expires_in");
				qqOpenId = obj.getString("openid");
				if (!TextUtils.isEmpty(qqToken) && !TextUtils.isEmpty(qqExpires) && !TextUtils.isEmpty(qqOpenId)) {
					// Installing token and openid makes getQQToken carry this login, so the
					// profile request below uses it.
					mTencent.setAccessToken(qqToken, qqExpires);
					mTencent.setOpenId(qqOpenId);
					UserInfo info = new UserInfo(mainActivity.getApplicationContext(), mTencent.getQQToken());
					info.getUserInfo(getUserInfoListener);
				} else {
					loginResult.onLoginFail(loginType, loginWay, PGErrorCode.QQLoginCallbackParamsError, "qq login callback params error");
				}
			} catch (Exception e) {
				e.printStackTrace();
				loginResult.onLoginFail(loginType, loginWay, PGErrorCode.QQLoginException, "qq loginListener exception," + e.getMessage());
			}
		}

		@Override
		public void onError(UiError e) {
			super.onError(e);
			loginResult.onLoginFail(loginType, loginWay, PGErrorCode.QQLoginError, "qq login onError:" + e.errorDetail);
		}

		@Override
		public void onCancel() {
			super.onCancel();
			loginResult.onLoginFail(loginType, loginWay, PGErrorCode.QQLoginCancel, "qq login onCancel");
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is passed to the SDK, which routes a login result to
		// loginListener.
		Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);

	}
	
	/**
	 * Shared by manual and automatic login; its error and cancel callbacks report failure.
	 */
	IUiListener getUserInfoListener = new DefaultUiListener() {
		@Override
		public void onComplete(Object response) {
		}

		@Override
		public void onError(UiError e) {
			super.onError(e);
			loginResult.onLoginFail(loginType, loginWay, PGErrorCode.QQLoginError, "qq login error" + e.errorDetail);
		}

		@Override
		public void onCancel() {
			super.onCancel();
			loginResult.onLoginFail(loginType, loginWay, PGErrorCode.QQLoginCancel, "qq login cancel");
		}
	};
	
	IUiListener autoLoginListener  = new DefaultUiListener() {
		@Override
		public void onComplete(Object response) {
			try {
				final JSONObject obj = (JSONObject) response;
				// Only ret 0 passes; a reply without ret defaults to -1 and, like any non-zero
				// value, falls to the params error below.
				if (obj.optInt("ret", -1) == 0) {
					// The saved session is reloaded into the instance so the profile request uses
					// the checked token.
					JSONObject json = mTencent.loadSession(PGCommonConst.QQ_APP_ID);
					mTencent.initSessionCache(json);
					// A null session means nothing was saved, which falls through to the params
					// error.
					if (json != null) {
						UserInfo info = new UserInfo(mainActivity.getApplicationContext(), mTencent.getQQToken());
						info.getUserInfo(getUserInfoListener);
						return ;
					} 
				}
				loginResult.onLoginFail(loginType, loginWay, PGErrorCode.QQLoginCallbackParamsError, "qq auto login callback params error");
			} catch (Exception e) {
				e.printStackTrace();
				loginResult.onLoginFail(loginType, loginWay, PGErrorCode.QQLoginException, "autoLoginListener exception " + e.getMessage());
			}
		}

		@Override
		public void onError(UiError e) {
			super.onError(e);
			loginResult.onLoginFail(loginType, loginWay, PGErrorCode.QQLoginError, "autoLoginListener error," + e.errorDetail);
		}

		@Override
		public void onCancel() {
			super.onCancel();
			loginResult.onLoginFail(loginType, loginWay, PGErrorCode.QQLoginCancel, "qq auto login cancel");
		}
	};
	
	/**
	 * Expects response to be the profile JSON with nickname and figureurl_qq_2, and sends qqOpenId
	 * as set by loginListener.
	 */
	private void attainAndVerifyUserInfo(final Object response){
		Map<String, String> submitData = new HashMap<String, String>();

		PGGameInfo gameInfo = PGCore.getInstance().getGameInfo();
		submitData.put("openid", qqOpenId);
		submitData.put("game_name", gameInfo.getGameName());
		submitData.put("game_version", gameInfo.getUIVersionName());
		submitData.put("channel_name", gameInfo.getChannelName());
		submitData.put("pgsdk_version", PGCommonConst.PGSDK_VERSION);
		submitData.put("plf", gameInfo.getPlatform());

		RequestCallback verifyCallback = new RequestCallback() {
			@Override
			public void onFinished(RequestResult result) {
				// 1001 carries a reply body to parse, 1003 is reported as an exception, and any
				// other code as an error.
				if (1001 == result.resultCode) {
					try {
						String httpResult = result.resultMsg;
						JSONObject jsonObject = new JSONObject(httpResult);
						// Lowercasing makes "OK" pass; msg is read only so a reply missing it
						// throws into the exception branch.
						String res = jsonObject.getString("result");
						jsonObject.getString("msg");
						if ("ok".equals(res.toLowerCase())) {
							String accountId = jsonObject.getString("account_id");
							JSONObject qqObject = (JSONObject) response;
							String nickname = qqObject.getString("nickname");
							String headImgUrl = qqObject.getString("figureurl_qq_2");
							// The avatar is downloaded inside this callback before success is
							// reported.
							Drawable headImg = NetworkUtil.getHTTPImage(headImgUrl, mainActivity.getResources());
							loginResult.onLoginSuccess(loginType, loginWay, accountId, new ThirdUserInfo(qqOpenId, nickname, headImgUrl, headImg));
						} else {
							loginResult.onLoginFail(loginType, loginWay, PGErrorCode.QQLoginError, "qq attainAndVerifyUserInfo error:" + result.resultMsg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						loginResult.onLoginFail(loginType, loginWay, PGErrorCode.QQLoginException, "qq attainAndVerifyUserInfo exception:" + e.getMessage());
					}
				} else if (1003 == result.resultCode) {
					loginResult.onLoginFail(loginType, loginWay, PGErrorCode.QQLoginException, "qq attainAndVerifyUserInfo exception:" + result.resultMsg);
				} else {
					loginResult.onLoginFail(loginType, loginWay, PGErrorCode.QQLoginError, "qq attainAndVerifyUserInfo error:" + result.resultMsg);
				}
			}
		};
		NetRequest.send(URLProvider.getURL(URLProvider.URLCode.QQ_LOGIN_URL), submitData, false, verifyCallback);
	}

}
