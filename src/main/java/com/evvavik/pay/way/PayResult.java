/*
 * Reports how a payment ended: finished, failed with a code, or cancelled.
 */
package com.evvavik.pay.way;

//支付结果回调
public interface PayResult {
    void onPayFinish();

    void onPayFail(int errorCode, String errorMsg, boolean bShowPop);

    void onPayCancel(boolean bShowPop);
}
