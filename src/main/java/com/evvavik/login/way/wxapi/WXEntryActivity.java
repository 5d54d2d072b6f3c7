/*
 * Receives the callbacks that the WeChat app sends back after a login request. onCreate and
 * onNewIntent hand the incoming Intent to the WeChat API, which calls onReq or onResp on this
 * activity. Responses are forwarded to the login object registered with LoginManager, and both
 * callbacks finish the activity afterwards.
 */
package com.evvavik.login.way.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evvavik.login.LoginManager;
import com.evvavik.login.way.WeChatLogin;
import com.evvavik.util.PGCommonUtil;
import com.evvavik.util.PGLog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PGLog.d("WXEntryActivity onCreate");
        // handleIntent parses the Intent and dispatches to onReq or onResp. Any exception it
        // throws is only printed, and the activity then stays open because neither callback ran to
        // call finish.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        try {
            Intent intent = getIntent();
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest delivery when this activity instance
        // is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        PGLog.d(String.format("onReq openId= %s; transaction=%s", req.openId, req.transaction));
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        PGLog.d(String.format("onResp openId= %s; transaction=%s; type=%s; errCode=%s; errStr=%s",
                baseResp.openId, baseResp.transaction, baseResp.getType(), baseResp.errCode, baseResp.errStr));
        // 2 = WeChat login type
        WeChatLogin login = (WeChatLogin) LoginManager.getInstance().getThirdLogin(2);
        // If no login is registered for that type, the response is logged above but otherwise
        // dropped.
        if (login != null) {
            login.onResp(baseResp);
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PGCommonUtil.hideSystemUI(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // This repeats the onResume call so the system UI is hidden again each time focus
            // returns, not only on resume.
            PGCommonUtil.hideSystemUI(this);
        }
    }
}
