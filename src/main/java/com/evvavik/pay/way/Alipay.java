/*
 * Runs an Alipay payment from an order string prepared elsewhere and reports the outcome to a
 * PayResult. startPurchaseFlow checks the string. launchPurchase then calls the SDK's blocking
 * payV2 on a new thread. The result map is posted to a main-looper Handler, so the PayResult
 * callbacks run on the main thread.
 */
package com.evvavik.pay.way;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.evvavik.R;
import com.evvavik.config.PGErrorCode;
import com.evvavik.pay.bean.PreOrderInfo;
import com.evvavik.util.PGCommonUtil;
import com.evvavik.util.PGLog;

import java.util.Map;

public class Alipay {
    PayResult mPayResult;
    Activity mActivity;

    public Alipay(Activity activity) {
        mActivity = activity;
    }

    /**
     * 开启支付
     */
    public void startPurchaseFlow(PreOrderInfo preOrderInfo, PayResult payResult) {
        mPayResult = payResult;
        // An empty or blank order string fails at once with GenerateOrderError, and no SDK call is
        // made.
        if (PGCommonUtil.isEmptyOrWhiteSpace(preOrderInfo.getThirdOrderInfo())) {
            mPayResult.onPayFail(PGErrorCode.GenerateOrderError,
                    mActivity.getString(R.string.purchase_order_info_error),
                    true);
            return;
        }
        launchPurchase(preOrderInfo.getThirdOrderInfo());

    }

    private void launchPurchase(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(mActivity);
                PGLog.e("alipay orderInfo=" + orderInfo);
                // payV2 blocks until the payment UI closes, which is why it runs on a separate
                // thread.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                PGLog.e("alipay result=" + result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    protected static final int SDK_PAY_FLAG = 1;
    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whichever thread sent the
     * message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    Map<String, String> result = (Map<String, String>) msg.obj;
                    String resultStatus = result.get("resultStatus");

                    // 6001: user cancelled
                    if (TextUtils.equals(resultStatus, "6001")) {
                        mPayResult.onPayCancel(true);
                    } else {
                        mPayResult.onPayFinish();
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
