/*
 * Logs in with WeChat and reports through loginResult with loginType 2. Manual login sends an auth
 * request through the WeChat SDK; when onResp receives a successful auth response, its temporary
 * code is posted to the manual-login URL. Auto login posts the given openid to the auto-login URL.
 * Both posts go through sendLoginReq, which adds game details, runs on a new thread and reports
 * success with account and profile fields from the server reply, or failure.
 */
package com.evvavik.login.way;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.evvavik.PGCore;
import com.evvavik.config.PGCommonConst;
import com.evvavik.config.PGErrorCode;
import com.evvavik.config.PGGameInfo;
import com.evvavik.config.URLProvider;
import com.evvavik.net.NetworkUtil;
import com.evvavik.util.PGLog;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatLogin extends ThirdLogin{
	public static final String TAG = "---WeChatLogin";
	private Activity mainActivity;
	private IWXAPI api;

	public WeChatLogin(Activity activity) {
		mainActivity = activity;
		loginType = 2;

		// The API is created and registered with the same app id before any sendReq call.
		api = WXAPIFactory.createWXAPI(mainActivity, "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");
	}
	
	@Override
	public void manualLogin(Activity activity) {
		final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "none";
		// sendReq only hands the request to WeChat; the response comes back later only when the
		// caller passes it to onResp.
		api.sendReq(req);
	}

	@Override
	public void autoLogin(Activity activity, String openId) {
		verifyAutoLogin(openId);
	}
	
	@Override
	public void logout(Activity activity){}

	/**
	 * Responses of any type other than 1 are ignored with no report; for auth responses, any
	 * non-zero errCode fails.
	 */
	public void onResp(BaseResp resp){
		int type = resp.getType();
		// 1: SendAuth response
		if (type == 1) {
			// 用户点击授权后得到授权临时票据
			if (resp.errCode == 0) {
				SendAuth.Resp authResp = (SendAuth.Resp) resp;
				String code = authResp.code;
				PGLog.d("onResp: authResp code received");
				verifyAuthCode(code);
			} else {
				loginResult.onLoginFail(loginType, loginWay, PGErrorCode.WeChatLoginAuthCodeError, "WeChat Login Auth Code Error");
			}
		}
	}

	private void verifyAuthCode(final String authCode) {
		Map<String, String> submitData = new HashMap<String, String>();
		submitData.put("authCode", authCode);
		sendLoginReq(URLProvider.getURL(URLProvider.URLCode.WX_MANUAL_LOGIN_URL), submitData);
	}

	private void verifyAutoLogin(final String openId) {
		Map<String, String> submitData = new HashMap<String, String>();
		submitData.put("openid", openId);
		sendLoginReq(URLProvider.getURL(URLProvider.URLCode.WX_AUTO_LOGIN_URL), submitData);
	}

	/**
	 * Adds five game fields to the passed map, then posts on a new thread, so loginResult
	 * callbacks run off the calling thread.
	 */
	private void sendLoginReq(final String url, final Map<String, String> params) {
		Thread postSubmit = new Thread(new Runnable() {
			@Override
			public void run() {
				PGGameInfo gameInfo = PGCore.getInstance().getGameInfo();
				params.put("game_name", gameInfo.getGameName());
				params.put("game_version", gameInfo.getUIVersionName());
				params.put("channel_name", gameInfo.getChannelName());
				params.put("pgsdk_version", PGCommonConst.PGSDK_VERSION);
				params.put("plf", gameInfo.getPlatform());

				try {
					// submitPostData blocks this worker thread; the catch below handles only
					// JSONException, from an unparsable body or missing key.
					String result = NetworkUtil.submitPostData(url, params);
					JSONObject jsonObject = new JSONObject(result);
					String res = jsonObject.getString("result");
					jsonObject.getString("msg");
					// Lowercasing makes "OK" pass; msg is read only so a reply missing it throws
					// into the JSONException branch.
					if ("ok".equals(res.toLowerCase())) {
						String accountId = jsonObject.getString("account_id");
						String openId  = jsonObject.getString("openid");
						String nickname = jsonObject.getString("nickname");
						String headImgUrl = jsonObject.getString("headimgurl");
						// The avatar is also downloaded on this worker thread before success is
						// reported.
						Drawable headImg = NetworkUtil.getHTTPImage(headImgUrl, mainActivity.getResources());
						loginResult.onLoginSuccess(loginType, loginWay, accountId, new ThirdUserInfo(openId, nickname, headImgUrl, headImg));
					} else {
						PGLog.d("WeChatLogin verifyAuthCode error:" + res);
						loginResult.onLoginFail(loginType, loginWay, PGErrorCode.WeChatLoginError, "WeChat Login Error");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					PGLog.d("WeChatLogin verifyAuthCode exception:" + e.toString());
					loginResult.onLoginFail(loginType, loginWay, PGErrorCode.WeChatLoginException, "WeChat Login Exception");
				}
			}});
		postSubmit.start();
	}

}
