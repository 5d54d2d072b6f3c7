/*
 * Starts a WeChat Pay request from a JSON order string. The constructor reads the app id from
 * meta-data. Init then creates and registers the IWXAPI and registers again whenever the refresh
 * broadcast arrives. startPurchaseFlow copies seven fields from the order JSON into a PayReq and
 * sends it through that IWXAPI.
 */
package com.evvavik.pay.way;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.evvavik.R;
import com.evvavik.config.PGErrorCode;
import com.evvavik.pay.PGPayManager;
import com.evvavik.pay.bean.PreOrderInfo;
import com.evvavik.util.PGCommonUtil;
import com.evvavik.util.PGLog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WXPay {
    /**
     * Static, so each new WXPay overwrites the id that all instances use.
     */
    public static String APP_ID = "";
    private IWXAPI api;
    PayResult mPayResult;
    Activity mActivity;

    public WXPay(Activity activity) {
        mActivity = activity;
        // Read from meta-data under "com.evvavik.wxpay" through the given activity.
        APP_ID = PGCommonUtil.getStrMetaData("com.evvavik.wxpay", activity);
        PGLog.e("wxappid=" + APP_ID);
        Init();
    }

    public void Init() {
        api = WXAPIFactory.createWXAPI(mActivity, APP_ID, true);
        api.registerApp(APP_ID);
        // The receiver is registered on mActivity and runs registerApp again each time the refresh
        // action arrives.
        mActivity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 将该app注册到微信
                api.registerApp(APP_ID);
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    public void startPurchaseFlow(PreOrderInfo preOrderInfo, PayResult payResult) {
        mPayResult = payResult;
        PayReq request = new PayReq();
        try {
            PGLog.e("转义：" + preOrderInfo.getThirdOrderInfo());
            // Invalid JSON, or any of the seven keys missing, throws JSONException, which the
            // catch reports as ParseOrderInfoError.
            JSONObject JsonObj = new JSONObject(preOrderInfo.getThirdOrderInfo());
            String appId = JsonObj.getString("appid");
            String partnerId = JsonObj.getString("partnerid");
            String prepayId = JsonObj.getString("prepayid");
            String packageValue = JsonObj.getString("package");
            String nonceStr = JsonObj.getString("noncestr");
            String timeStamp = JsonObj.getString("timestamp");
            String sign = JsonObj.getString("sign");

            //拼接参数
            request.appId = appId;
            request.partnerId = partnerId;
            request.prepayId = prepayId;
            request.packageValue = packageValue;
            request.nonceStr = nonceStr;
            request.timeStamp = timeStamp;
            request.sign = sign;
            // sendReq only hands the request over; nothing in this class receives the payment
            // result.
            api.sendReq(request);
            PGPayManager.tPayResult.onPayCancel(false);
        } catch (Exception e) {
            mPayResult.onPayFail(PGErrorCode.ParseOrderInfoError, mActivity.getString(R.string.wx_pay_params_parse_error), true);
            e.printStackTrace();
        }
    }
}
