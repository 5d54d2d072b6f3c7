/*
 * Drives in-app purchases through the Play Billing library and confirms each one with a backend
 * before consuming it. The constructor builds a BillingClient and connects. Once setup succeeds,
 * details for the ids in skusInAppDict are cached in skusInAppMap and earlier purchases are
 * queried. startPurchaseFlow needs a ready client and that cache, then opens the billing panel;
 * the outcome returns through purchasesUpdatedListener. New and queried purchases both pass
 * through processPurchases to notifyServerPurchaseInfo, which consumes a purchase only after the
 * backend answers code 0. Outcomes go to mPayResult, which each startPurchaseFlow call replaces.
 */
package com.evvavik.pay.way;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.evvavik.R;
import com.evvavik.config.PGErrorCode;
import com.evvavik.net.NetworkUtil;
import com.evvavik.pay.bean.PreOrderInfo;
import com.evvavik.util.PGCommonUtil;
import com.evvavik.util.PGLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GooglePay {
    public static final String TAG = "---GooglePay";
    private BillingClient billingClient;
    /**
     * Filled only by a successful details query, keyed by product id, and null until then.
     */
    private Map<String, SkuDetails> skusInAppMap;
    /**
     * Counts reconnect attempts since the last successful setup or fresh connection start;
     * compared against MaxReconnectCount.
     */
    private int reconnectCount;
    private Activity mActivity;

    /**
     * Receives the outcomes; each startPurchaseFlow call replaces it, so results that arrive later
     * go to the most recent one.
     */
    private PayResult mPayResult;

    public GooglePay(Activity activity, PayResult payResult) {
        mPayResult = payResult;
        mActivity = activity;
        initGoogleIAP();
    }

    //Google支付产品id -> 与证书上配置的产品对应
    private final Map<String, String> skusInAppDict = new HashMap<String, String>() {{
        //正式服
        put("10006", "10006");
        // Each of the 26 product ids maps to itself. The values are the id list sent by
        // querySkuDetails, and startPurchaseFlow uses the map to turn an order's product id into a
        // key for skusInAppMap. An id not listed here makes that purchase fail.
        put("10007", "10007");
        put("10011", "10011");
        put("10012", "10012");
        put("10013", "10013");
        put("10014", "10014");
        put("10015", "10015");
        put("10016", "10016");

        put("10033", "10033");
        put("10034", "10034");
        put("10035", "10035");
        put("10036", "10036");
        put("10037", "10037");
        put("10038", "10038");
        put("10040", "10040");

        //10049 - 10059
        put("10049", "10049");
        put("10050", "10050");
        put("10051", "10051");
        put("10052", "10052");
        put("10053", "10053");
        put("10054", "10054");
        put("10055", "10055");
        put("10056", "10056");
        put("10057", "10057");
        put("10058", "10058");
        put("10059", "10059");
    }};

    //[监听器]
    // 支付结果监听
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchaseList) {
            // A null result is reported as a failure with GooglePurchaseNullResult.
            if (billingResult == null) {
                Log.e(TAG, "onPurchasesUpdated: null BillingResult");
                mPayResult.onPayFail(PGErrorCode.GooglePurchaseNullResult,
                        "支付异常 无结果", true);
                return;
            }

            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();
            Log.e(TAG, String.format("onPurchasesUpdated: %s %s", responseCode, debugMessage));
            // OK goes to processPurchases as a new purchase, and USER_CANCELED becomes a cancel.
            // ITEM_ALREADY_OWNED and DEVELOPER_ERROR have no break, so after logging they fall
            // through to default. Like any other code, they are reported as a failure carrying the
            // billing response code and debug message.
            switch (responseCode) {
                case BillingClient.BillingResponseCode.OK:
                    processPurchases(purchaseList, true);
                    break;
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    Log.e(TAG, "onPurchasesUpdated: User canceled the purchase");
                    mPayResult.onPayCancel(true);
                    break;
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    Log.e(TAG, "onPurchasesUpdated: The user already owns this item");
                case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                    Log.e(TAG, "onPurchasesUpdated: Developer error means that Google Play " +
                            "does not recognize the configuration. If you are just getting started, " +
                            "make sure you have configured the application correctly in the " +
                            "Google Play Console. The SKU product ID must match and the APK you " +
                            "are using must be signed with release keys."
                    );
                default:
                    mPayResult.onPayFail(responseCode, debugMessage, true);
                    break;
            }
        }
    };

    // bilingclient 启动连接
    private BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingServiceDisconnected() {
            Log.e(TAG, "onBillingServiceDisconnected: 与google支付失去连接");
            // Reconnects while reconnectCount is at most 5, so counts 0 through 5 give six
            // attempts before the toast. The count returns to 0 only on a successful setup or when
            // another method starts a fresh connection.
            if (reconnectCount <= MaxReconnectCount) {
                if (!billingClient.isReady()) {
                    Log.e(TAG, "BillingClient: Start connection...");
                    billingClient.startConnection(billingClientStateListener);
                    ++reconnectCount;
                }
            } else {
                Log.e(TAG, "onBillingServiceDisconnected: 连接失败已到达最大次数");
                PGCommonUtil.showToast(mActivity,
                        mActivity.getString(R.string.fail_to_connect_google_please_restart));
            }
        }

        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            int responseCode = billingResult.getResponseCode();
            Log.e(TAG, "onBillingSetupFinished: " + responseCode + " " + billingResult.getDebugMessage());
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                // 连接成功
                Log.e(TAG, "connect google billing success");
                // Resetting the count gives later disconnects a full set of retries again.
                reconnectCount = 0;
                // A successful setup both fills the product cache and checks earlier purchases; a
                // non-OK setup is only logged.
                querySkuDetails(); // 获取产品信息---Google服务器上配置的商品信息
                queryPurchases(); // 查询已经购买的商品
            }
        }
    };

    // 获取商品详单回掉监听
    private SkuDetailsResponseListener skuDetailsResponseListener = new SkuDetailsResponseListener() {
        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
            int responseCode = billingResult.getResponseCode();
            Log.e(TAG, "onSkuDetailsResponse: " + responseCode + " " + billingResult.getDebugMessage());
            // The map is rebuilt from scratch on each successful reply, keyed by getSku. A failed
            // or null reply leaves the previous map, or null, in place.
            if (responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                int expectedSkuDetailsCount = skusInAppDict.size();
                skusInAppMap = new HashMap<String, SkuDetails>();
                for (SkuDetails details : skuDetailsList) {
                    skusInAppMap.put(details.getSku(), details);
                }
                int foundSkuDetailsCount = skusInAppMap.size();
                // With 26 ids requested, fewer than 26 details means some ids were not returned by
                // the store. This is only logged, and those ids later fail in startPurchaseFlow.
                if (foundSkuDetailsCount == expectedSkuDetailsCount) {
                    Log.i(TAG, "onSkuDetailsResponse: Found " + foundSkuDetailsCount + " SkuDetails");
                } else {
                    Log.e(TAG, "onSkuDetailsResponse: Expected " + expectedSkuDetailsCount +
                            ", Found " + foundSkuDetailsCount + " SkuDetails. " +
                            "Check to see if the SKUs you requested are correctly published " +
                            "in the Google Play Console."
                    );
                }
            } else {
                Log.e(TAG, "获取skuDetails失败");
            }
        }
    };

    private ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            // The consume outcome is only logged; nothing reaches mPayResult from here.
            Log.d(TAG, "acknowledgePurchase: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        }
    };

    private PurchasesResponseListener purchasesResponseListener = new PurchasesResponseListener() {
        @Override
        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
            // Purchases found by a query are processed with isNewPurchase false, which becomes the
            // last argument of any resulting onPayFail.
            processPurchases(list, false);
        }
    };


    //[中间件]
    private final static String notifyServerUrl = "https://billing.example/callback/google/checkpay.php";
    /**
     * Upper bound checked against reconnectCount in onBillingServiceDisconnected.
     */
    private int MaxReconnectCount = 5; // 最大重连次数

    /**
     * 向Google发起请求获取结果
     *
     * @param skuList           商品列表
     * @param onEndListener 获取回调
     */
    public void querySkuDetails(List<String> skuList, final QuerySkuDetailsListener onEndListener) {
        // Queries arbitrary in-app ids without touching skusInAppMap. onEndListener gets the raw
        // list whatever the response code, so on failure it may see null or an empty list.
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setType(BillingClient.SkuType.INAPP)
                .setSkusList(skuList)
                .build();
        SkuDetailsResponseListener listener = new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                Log.e(TAG, "onSkuDetailsResponse: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                if (onEndListener != null) {
                    onEndListener.end(list);
                }
            }
        };
        billingClient.querySkuDetailsAsync(params, listener);
    }

    private void querySkuDetails() {
        Log.e(TAG, "querySkuDetails");
        // Asks for every id in skusInAppDict; the reply lands in skuDetailsResponseListener, which
        // fills skusInAppMap.
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setType(BillingClient.SkuType.INAPP)
                .setSkusList(new ArrayList<String>(skusInAppDict.values()))
                .build();
        billingClient.querySkuDetailsAsync(params, skuDetailsResponseListener);
    }

    /**
     * 初始化谷歌支付
     */
    private void initGoogleIAP() {
        Log.e(TAG, "initGoogleIAP: ");
        // The billing library requires enablePendingPurchases before build.
        // purchasesUpdatedListener receives the result of every billing flow this client launches.
        billingClient = BillingClient.newBuilder(mActivity).enablePendingPurchases().setListener(purchasesUpdatedListener).build();

        if (!billingClient.isReady()) {
            Log.e(TAG, "BillingClient: Start connection...");
            // The count is reset before a fresh connection so a new series gets the full retry
            // budget.
            reconnectCount = 0;
            billingClient.startConnection(billingClientStateListener);
        }
    }

    /**
     * 开启支付
     */
    public void startPurchaseFlow(PreOrderInfo preOrderInfo, PayResult payResult) {
        mPayResult = payResult;
        // With no ready client, a connection is started but this purchase fails right away; the
        // user has to try again after setup completes.
        if (!billingClient.isReady()) {
            Log.e(TAG, "BillingClient: Start connection...");
            reconnectCount = 0;
            billingClient.startConnection(billingClientStateListener);
            mPayResult.onPayFail(PGErrorCode.GoogleLostConnect,
                    mActivity.getString(R.string.disconnect_google_please_retry),
                    true);
            PGCommonUtil.showToast(mActivity,mActivity.getString(R.string.disconnect_google_please_retry));
            return;
        }
        // Looks for earlier unconsumed purchases before starting a new one; the answer arrives
        // later through purchasesResponseListener.
        queryPurchases();
        // The cache stays empty until the first successful query, so the purchase fails and the
        // query is restarted for the next attempt.
        if (skusInAppMap == null) {
            querySkuDetails();
            mPayResult.onPayFail(PGErrorCode.GoogleQuerySkusError,
                    mActivity.getString(R.string.attain_order_fail_please_retry),
                    true);
            PGCommonUtil.showToast(mActivity,mActivity.getString(R.string.attain_order_fail_please_retry));
            return;
        }
        // productId is looked up in skusInAppDict, then in skusInAppMap. An id missing from either
        // map gives null here, because HashMap.get(null) returns null.
        SkuDetails skuDetails = skusInAppMap.get(skusInAppDict.get(preOrderInfo.getProductId()));
        if (skuDetails == null) {
            Log.e(TAG, "Could not find SkuDetails to make purchase.");
            querySkuDetails();
            mPayResult.onPayFail(PGErrorCode.GoogleQuerySkusError,
                    mActivity.getString(R.string.attain_order_fail_please_retry),
                    true);
            PGCommonUtil.showToast(mActivity,mActivity.getString(R.string.attain_order_fail_please_retry));
            return;
        }

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .setObfuscatedAccountId(preOrderInfo.getOrderId())
                .setObfuscatedProfileId(preOrderInfo.getOrderId())
                .build();

        BillingResult billingResult = billingClient.launchBillingFlow(
                mActivity, billingFlowParams);
        int code = billingResult.getResponseCode();
        Log.e(TAG, "launchBillingFlow: BillingResponse " + code + " " + billingResult.getDebugMessage());
        // OK only means the panel opened; the payment outcome arrives later in
        // purchasesUpdatedListener.
        if (code != BillingClient.BillingResponseCode.OK) {
            Log.e(TAG, "失败启动购买界面");
            mPayResult.onPayFail(PGErrorCode.OpenPayPanelError,
                    mActivity.getString(R.string.open_purchase_panel_fail),
                    true);
            PGCommonUtil.showToast(mActivity,mActivity.getString(R.string.open_purchase_panel_fail));
        }
    }

    //支付成返回数据·确认交易
    private void processPurchases(List<Purchase> purchases, boolean isNewPurchase) {
        // Only PURCHASED entries go to the server, so pending ones are skipped. An empty list
        // reports nothing, while a null list reports a failure.
        if (purchases != null) {
            Log.e(TAG, "processPurchases: " + purchases.size() + " purchase(s)");
            for (Purchase purchase : purchases) {
                PGLog.e("processPurchases: " + purchase);
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    notifyServerPurchaseInfo(purchase, isNewPurchase);
                }
            }
        } else {
            Log.e(TAG, "processPurchases: with no purchases");
            mPayResult.onPayFail(PGErrorCode.GooglePurchaseNullResult,
                    mActivity.getString(R.string.purchase_fail_no_record),
                    isNewPurchase);
        }
    }

    //谷歌返回信息传给服务器 确认此购买有效性
    private void notifyServerPurchaseInfo(final Purchase purchase, final boolean isNewPurchase) {
        // Runs on a new thread because of the blocking network call, so onPayFinish and onPayFail
        // are called on that worker thread, not the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> postData = new HashMap<>();
                    postData.put("package_name", mActivity.getPackageName());
                    postData.put("order_token", purchase.getPurchaseToken());
                    postData.put("env", "prd");
                    // Only the first sku is sent; an empty sku list throws and ends in the catch
                    // as an exception failure.
                    postData.put("productId", purchase.getSkus().get(0));
                    String result = NetworkUtil.submitPostData(notifyServerUrl, postData);
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // Code 0 means the backend accepted the purchase, and only then is it consumed
                    // and reported finished. Any other code leaves it unconsumed, so a later
                    // queryPurchases returns it again.
                    if (code == 0) {
                        consumePurchase(purchase.getPurchaseToken());
                        mPayResult.onPayFinish();
                    } else {
                        mPayResult.onPayFail(PGErrorCode.GoogleLNotifySeverError,
                                mActivity.getString(R.string.query_purchase_fail),
                                isNewPurchase);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "notifyServerPurchaseInfo:" + e.getMessage());
                    e.printStackTrace();
                    // A network error, a non-JSON reply or a missing "code" ends here and is
                    // reported with GoogleNotifySeverException.
                    mPayResult.onPayFail(PGErrorCode.GoogleNotifySeverException,
                            mActivity.getString(R.string.query_purchase_exception),
                            isNewPurchase);
                }
            }
        }).start();
    }

    /**
     * 异步查询已经购买的商品信息
     */
    public void queryPurchases() {
        // Without a ready client a connection is started instead; if setup succeeds,
        // onBillingSetupFinished runs the query itself.
        if (!billingClient.isReady()) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready");
            reconnectCount = 0;
            billingClient.startConnection(billingClientStateListener);
            return;
        }
        Log.e(TAG, "start queryPurchasesAsync");

        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, purchasesResponseListener);
    }

    /**
     * 消耗商品
     *
     * @param purchaseToken 购买token 来自购买回调或queryPurchases 查询回调
     */
    private void consumePurchase(String purchaseToken) {
        PGLog.d("consumePurchase");

        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

        // Consuming removes the purchase from later queries and lets the same product be bought
        // again; the outcome only reaches consumeResponseListener's log.
        billingClient.consumeAsync(consumeParams, consumeResponseListener);
    }


    //***********************回调接口*************************************//
    public interface QuerySkuDetailsListener {
        /**
         * Called with the raw details list from the public querySkuDetails, which may be null.
         */
        void end(List<SkuDetails> list);
    }

}
