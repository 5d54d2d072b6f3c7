/*
 * Drives an in-app purchase: it parses an order JSON, asks the server to create an order, then
 * opens the chosen payment channel and reports the outcome. startPurchase sets currentOrder and
 * defaults the channel to Google. generateOrder posts the order on a new thread and, on success,
 * stores the server order id and third-party info. openPayPanel then switches to the UI thread to
 * start Google, Alipay or WeChat. Every outcome funnels through mPayResult, which sends a
 * completion notice when a server order id exists, clears currentOrder and forwards the result to
 * the game's callback. init must run first, since it sets the activity and the channel objects
 * used everywhere else.
 */
package com.evvavik.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.evvavik.R;
import com.evvavik.config.PGErrorCode;
import com.evvavik.config.URLProvider;
import com.evvavik.net.NetRequest;
import com.evvavik.net.NetworkUtil;
import com.evvavik.pay.bean.PreOrderInfo;
import com.evvavik.pay.way.Alipay;
import com.evvavik.pay.way.GooglePay;
import com.evvavik.pay.way.PayResult;
import com.evvavik.pay.way.WXPay;
import com.evvavik.util.DeviceId;
import com.evvavik.util.PGCommonUtil;
import com.evvavik.util.PGLog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PGPayManager {
    private static final String TAG = "---PGPayManager";
    /**
     * This is the game-supplied callback set in init. mPayResult forwards each final result here
     * after its own cleanup.
     */
    public static PayResult tPayResult;
    //支付接口
    private static final PGPayManager ourInstance = new PGPayManager();
    private Activity mActivity;
    private GooglePay googlePay;
    private WXPay wxPay;
    private Alipay alipay;
    /**
     * This is the order in progress. startPurchase sets it, generateOrder fills in the server ids,
     * and every mPayResult outcome sets it back to null.
     */
    private PreOrderInfo currentOrder;
    /**
     * True from the moment WeChat pay is launched until any result arrives through mPayResult.
     */
    public boolean WXPaying;
    //支付回调结果
    private PayResult mPayResult = new PayResult() {
        @Override
        public void onPayFinish() {
            if (isGenerateOrder()) {
                // This must run before currentOrder is cleared on the next line, because it reads
                // the user and product ids from it.
                sendCompleteOrderReq();
            }
            currentOrder = null;
            tPayResult.onPayFinish();
            WXPaying = false;
        }

        @Override
        public void onPayFail(int errorCode, String errorMsg, boolean bShowPop) {
            if (isGenerateOrder()) {
                sendCompleteOrderReq();
            }
            currentOrder = null;
            tPayResult.onPayFail(errorCode, errorMsg, bShowPop);
            WXPaying = false;
        }

        @Override
        public void onPayCancel(boolean bShowPop) {
            if (isGenerateOrder()) {
                sendCompleteOrderReq();
            }
            currentOrder = null;
            tPayResult.onPayCancel(bShowPop);
            // Only the cancel path shows its own toast, and only when the caller asks for a popup.
            if (bShowPop) {
                PGCommonUtil.showToast(mActivity, mActivity.getString(R.string.purchase_cancel));
            }
            WXPaying = false;
        }
    };

    private PGPayManager() {
    }

    public static PGPayManager getInstance() {
        return ourInstance;
    }

    /**
     * 初始化SDK
     *
     * @param activity        游戏内的Android Activity对象
     */
    public void init(Activity activity, PayResult payResult) {
        // The callback is stored statically, so a later init call replaces it for every result
        // still pending.
        PGPayManager.tPayResult = payResult;
        this.mActivity = activity;
        // Only GooglePay receives mPayResult at construction. Alipay and WXPay get it later as an
        // argument of startPurchaseFlow.
        googlePay = new GooglePay(activity, mPayResult);
        alipay = new Alipay(activity);
        wxPay = new WXPay(activity);
    }

    public PayResult getPayResult() {
        return mPayResult;
    }

    /**
     * 开始购买
     *
     * @param orderInfo 订单信息JSON字符串
     */
    public void startPurchase(String orderInfo) {
        PGLog.e("解析前orderInfo:" + orderInfo);
        PreOrderInfo pgOrderInfo = ParseOrderInfo(orderInfo);
        // Gson returns null for a null or empty string, and that case is reported here as a parse
        // failure.
        if (pgOrderInfo == null) {
            mPayResult.onPayFail(PGErrorCode.ParseOrderInfoError, mActivity.getString(R.string.parse_purchase_order_info), true);
            return;
        }
        PGLog.e("解析后pgOrderInfo:" + pgOrderInfo);
        // A true result from checkUnitySendParams is treated as missing parameters, and the
        // purchase ends before currentOrder is set.
        if (pgOrderInfo.checkUnitySendParams()) {
            mPayResult.onPayFail(PGErrorCode.ParseOrderInfoError, mActivity.getString(R.string.purchase_order_params_miss), true);
            return;
        }
        currentOrder = pgOrderInfo;
        // Each purchase started here goes to Google. Calling selectPayWay directly with another
        // channel requests a server order for that channel.
        selectPayWay(PayWay.Google);//默认使用谷歌支付
    }

    /**
     * 设置支付方式
     *
     * @param payWay 支付方式
     */
    public void selectPayWay(@PayWay String payWay) {
        // This relies on currentOrder having been set by startPurchase. The chosen channel is sent
        // to the server as pay_sdk.
        currentOrder.setPayWay(payWay);
        generateOrder();//生成订单，进入三方支付
    }

    /**
     * 生成订单
     */
    private void generateOrder() {
        // Each call starts a fresh thread for the network work. Failures are reported to
        // mPayResult from this thread, and only openPayPanel switches to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("gamename", currentOrder.getGameName());
                    params.put("cli_version", currentOrder.getGameVersion());
                    params.put("ch", currentOrder.getChannelName());
                    params.put("plf", currentOrder.getPlf());
                    params.put("lang", currentOrder.getLanguage());
                    params.put("pay_sdk", currentOrder.getPayWay());//使用的SDK支付
                    params.put("acc", currentOrder.getAccountId());
                    params.put("uid", currentOrder.getUserId());
                    params.put("third_acc", currentOrder.getThirdAccountId());
                    params.put("product_id", currentOrder.getProductId());
                    params.put("product_quantity", currentOrder.getProductQuantity());
                    params.put("env", currentOrder.getEnv());//环境配置
                    params.put("exinfo", currentOrder.getExInfo());//CP透传数据
                    params.put("device_id", DeviceId.getDeviceId(mActivity));
                    String response = NetworkUtil.submitPostData(URLProvider.getURL(URLProvider.URLCode.CREATE_ORDER), params);
                    JSONObject jsonObject = new JSONObject(response);
                    // With org.json, getInt and getString throw if a key is missing, and the catch
                    // below then reports a parse error.
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        String pgOrder = jsonObject.getString("pgorder");
                        if (PGCommonUtil.isEmptyOrWhiteSpace(pgOrder)) {
                            //服务器异常，请重试
                            mPayResult.onPayFail(PGErrorCode.GenerateOrderError, mActivity.getString(R.string.generate_purchase_order_fail), true);
                            return;
                        }
                        String thirdOrderInfo = jsonObject.getString("third_order_info");
                        PGLog.e("thirdOrderInfo=" + thirdOrderInfo);
                        currentOrder.setThirdOrderInfo(thirdOrderInfo);
                        currentOrder.setOrderId(pgOrder);
                        /**
                         *  "paymode": 2, //补单模式下，服务端返回直接补单成功
                         */
                        int payMode = jsonObject.optInt("paymode", 0);
                        if (payMode == 2) {//补单模式直接补单成功，通知前台支付成功。
                            mPayResult.onPayFinish();
                        } else {
                            openPayPanel();
                        }
                    } else if (code == 1009) {//订单被锁定
                        mPayResult.onPayFail(PGErrorCode.GenerateOrderLocked, mActivity.getString(R.string.generate_purchase_order_locked), true);
                    } else {
                        //服务器异常，请重试
                        mPayResult.onPayFail(PGErrorCode.GenerateOrderError, mActivity.getString(R.string.generate_purchase_order_fail), true);
                    }
                } catch (Exception e) {
                    // Network errors and JSON errors are caught alike and reported under the
                    // single parse-error code.
                    e.printStackTrace();
                    mPayResult.onPayFail(PGErrorCode.GenerateOrderParseError, mActivity.getString(R.string.purchase_order_parse_fail), true);
                }
            }
        }).start();
    }

    /**
     * 唤起支付界面
     */
    public void openPayPanel() {
        //生成订单成功后，创建支付订单
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (currentOrder.getPayWay()) {
                    case PayWay.Google:
                        googlePay.startPurchaseFlow(currentOrder, mPayResult);
                        break;
                    case PayWay.Alipay:
                        alipay.startPurchaseFlow(currentOrder, mPayResult);
                        break;
                    case PayWay.WeiXin:
                        // The flag is set before WeChat is launched so it is already true when a
                        // result can come back. Every mPayResult outcome resets it.
                        WXPaying = true;
                        wxPay.startPurchaseFlow(currentOrder, mPayResult);
                        break;
                    case PayWay.Union:
                        PGCommonUtil.showToast(mActivity, mActivity.getString(R.string.network_fail_retry));
                        break;
                    default:
                        // Any payWay string outside the four PayWay constants fails here.
                        mPayResult.onPayFail(PGErrorCode.OpenPayPanelError, mActivity.getString(R.string.purchase_panel_open_fail), true);
                }
            }
        });
    }

    /**
     * 解析订单信息
     *
     * @param orderInfo 订单信息JSON字符串
     * @return 解析后的订单信息
     */
    private PreOrderInfo ParseOrderInfo(String orderInfo) {
        // Gson fills PreOrderInfo fields by matching JSON field names.
        return new Gson().fromJson(orderInfo, PreOrderInfo.class);
    }

    public void queryGoogleSkuDetails(List<String> skuList, GooglePay.QuerySkuDetailsListener listener) {
        // This needs init to have run, because googlePay is created there.
        googlePay.querySkuDetails(skuList, listener);
    }

    /**
     * 补单通知
     */
    private void sendCompleteOrderReq() {
        // Only uid and product_id are sent. The request is queued on NetRequest's worker thread
        // with no callback, so its outcome is never checked.
        Map<String, String> params = new HashMap<>();
        params.put("uid", currentOrder.getUserId());
        params.put("product_id", currentOrder.getProductId());
        NetRequest.send(URLProvider.getURL(URLProvider.URLCode.COMPLETE_ORDER), params, false, null);
    }

    private boolean isGenerateOrder() {
        // An order counts as generated only once the server has returned a non-empty pgorder.
        // Results that arrive before that skip the completion notice.
        return currentOrder != null && !TextUtils.isEmpty(currentOrder.getOrderId());
    }

    /**
     * SOURCE retention means the annotation only marks String parameters for tooling and is
     * dropped at compile time. The same strings are sent as pay_sdk and matched in openPayPanel.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PayWay {
        String Google = "Google";
        String Alipay = "Alipay";
        String Union = "Union";
        String WeiXin = "WeiXin";
    }


}
