package com.EvmeNex.BOG2.pangu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.Map;

import server.StandInServer;

public class PurchaseTest extends GameTestBase {
    /**
     * The keys Unity must send; orderMissingAFieldFailsWithoutRequest removes each one in turn.
     */
    private static final String[] REQUIRED = {"gameName", "gameVersion", "channelName", "plf", "language",
            "accountId", "userId", "productId", "productQuantity", "env"};

    @After
    public void restoreBilling() {
        BillingClient.purchaseAnswer = BillingClient.CANCELED;
    }

    /**
     * Builds a complete order that callers extend with put or trim with remove.
     */
    static JSONObject order(String userId, String productId) throws Exception {
        return new JSONObject().put("gameName", "bog2").put("gameVersion", "1.1.9").put("channelName", "xinma2")
                .put("plf", "android").put("language", "en").put("accountId", "10000001").put("userId", userId)
                .put("productId", productId).put("productQuantity", "1").put("env", "prd");
    }

    /**
     * Linear scan that returns the first server record whose "uid" equals userId, or null, because
     * the server stores Unity's userId under the key "uid".
     */
    static Map<String, String> find(Iterable<Map<String, String>> orders, String userId) {
        for (Map<String, String> order : orders) {
            if (userId.equals(order.get("uid"))) return order;
        }
        return null;
    }

    /** Unity's order is created on the region's pay host, Google answers unpaid, Unity hears a cancel, the order is completed. */
    @Test
    public void unpaidGoogleOrderReportsCancel() throws Exception {
        startGame();
        MyUnityToAndroid.Instance.setSDKParams(GAME_INFO);
        String userId = "u" + System.nanoTime();
        MyUnityToAndroid.Instance.purchaseProduct(order(userId, "10006").put("thirdAccountId", "g-1")
                .put("exInfo", "role=7").toString());
        // With the default cancel answer, the test waits until the server has completed this
        // user's order.
        idleUntil(() -> find(StandInServer.completedOrders(), userId) != null);
        assertEquals("", unityMessage("NotifyUnityPurchaseCancel"));
        assertTrue(StandInServer.requests().stream()
                .anyMatch(r -> r.startsWith("pay-sg-prd.example/order/createorder.php ") && r.contains("uid=" + userId)));
        Map<String, String> created = find(StandInServer.createdOrders(), userId);
        // The created order's fields are joined in a fixed order, showing how Unity's keys map to
        // the server's: gameVersion to cli_version, channelName to ch, language to lang, accountId
        // to acc, thirdAccountId to third_acc and exInfo to exinfo, with pay_sdk set to Google
        // although the order did not carry it.
        assertEquals("bog2|1.1.9|xinma2|android|en|Google|10000001|g-1|10006|1|prd|role=7", String.join("|",
                created.get("gamename"), created.get("cli_version"), created.get("ch"), created.get("plf"),
                created.get("lang"), created.get("pay_sdk"), created.get("acc"), created.get("third_acc"),
                created.get("product_id"), created.get("product_quantity"), created.get("env"), created.get("exinfo")));
        assertEquals("10006", find(StandInServer.completedOrders(), userId).get("product_id"));
    }

    /** Each field Unity must send, when missing, fails with 20004 and sends nothing. */
    @Test
    public void orderMissingAFieldFailsWithoutRequest() throws Exception {
        startGame();
        MyUnityToAndroid.Instance.setSDKParams(GAME_INFO);
        int requests = StandInServer.requests().size();
        for (String field : REQUIRED) {
            // Messages are cleared every round, so unityMessage reads only the failure for the
            // field just removed.
            UnityPlayer.messages.clear();
            JSONObject order = order("u" + System.nanoTime(), "10006");
            order.remove(field);
            MyUnityToAndroid.Instance.purchaseProduct(order.toString());
            // The field name is the assertion message, so a failure names the field whose removal
            // went unnoticed.
            assertEquals(field, "20004:Order parameters are missing", unityMessage("NotifyUnityPurchaseFail"));
        }
        // Runs the main looper and then waits in real time, giving work on other threads a chance
        // to send a request before the count is compared.
        idleFor(500);
        Thread.sleep(300);
        assertEquals(requests, StandInServer.requests().size());
    }

    /** A paid Google purchase is checked with the server, consumed, and reported finished. */
    @Test
    public void paidGooglePurchaseIsCheckedAndFinished() throws Exception {
        startGame();
        MyUnityToAndroid.Instance.setSDKParams(GAME_INFO);
        String userId = "u" + System.nanoTime();
        String token = "token-" + userId;
        // A purchase in the PURCHASED state with this test's token and product, and an empty
        // signature.
        Purchase purchase = new Purchase(new JSONObject().put("purchaseState", Purchase.PurchaseState.PURCHASED)
                .put("purchaseToken", token).put("productId", "10007").toString(), "");
        // The hook calls the listener at once with OK and this one purchase, in place of the
        // default cancel.
        BillingClient.purchaseAnswer = listener -> listener.onPurchasesUpdated(
                new BillingResult(BillingClient.BillingResponseCode.OK, ""), Collections.singletonList(purchase));
        MyUnityToAndroid.Instance.purchaseProduct(order(userId, "10007").toString());
        idleUntil(() -> find(StandInServer.completedOrders(), userId) != null);
        assertEquals("", unityMessage("NotifyUnityPurchaseFinish"));
        assertNull(unityMessage("NotifyUnityPurchaseCancel"));
        // The server check must carry the purchase token as order_token together with product
        // 10007.
        assertTrue(StandInServer.checkedPurchases().stream().anyMatch(c -> token.equals(c.get("order_token"))
                && "10007".equals(c.get("productId"))));
        // Consumption shows only in the "---GooglePay" log, so the test waits for its
        // acknowledgePurchase line starting with 0.
        idleUntil(() -> ShadowLog.getLogsForTag("---GooglePay").stream()
                .anyMatch(log -> log.msg.startsWith("acknowledgePurchase: 0")));
    }
}
