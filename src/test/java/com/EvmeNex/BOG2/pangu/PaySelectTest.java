/*
 * Checks the payment-way screen opened for an order Unity started. openPaySelect makes the order
 * current by leaving Google's purchase sheet unanswered, then starts PaySelectActivity with its
 * prices. The tests pick Alipay or WeChat and follow the order to the server and to Unity, or step
 * through every way. BillingClient's answer is static, so it is put back after each test.
 */
package com.EvmeNex.BOG2.pangu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.android.billingclient.api.BillingClient;
import com.evvavik.R;
import com.evvavik.pay.ui.PaySelectActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

public class PaySelectTest extends GameTestBase {
    /**
     * Fresh in each test, so the server's order lists can be filtered down to this test's orders.
     */
    private String userId;
    /**
     * Set when Google's sheet opens; no answer follows, so the order stays pending.
     */
    private boolean googleSheetOpen;

    @After
    public void restoreBilling() {
        // Back to a canceled answer, so later tests get an answer to their purchases.
        BillingClient.purchaseAnswer = BillingClient.CANCELED;
    }

    /** Unity's purchase with Google's sheet still open makes the order current; then the pay screen opens. */
    private PaySelectActivity openPaySelect() throws Exception {
        startGame();
        MyUnityToAndroid.Instance.setSDKParams(GAME_INFO);
        // Records that the sheet opened and never answers.
        BillingClient.purchaseAnswer = listener -> googleSheetOpen = true;
        userId = "u" + System.nanoTime();
        MyUnityToAndroid.Instance.purchaseProduct(PurchaseTest.order(userId, "10006").toString());
        idleUntil(() -> googleSheetOpen);
        // A price of 600 is shown as ¥6, and an hkPrice of 48 as HK$48.
        Intent intent = new Intent().putExtra("price", "600").putExtra("hkPrice", "48");
        return Robolectric.buildActivity(PaySelectActivity.class, intent).setup().get();
    }

    /** Alipay makes an Alipay order, the unpaid answer reaches Unity as a cancel and the order is completed. */
    @Test
    public void alipayUnpaidReportsCancel() throws Exception {
        PaySelectActivity pay = openPaySelect();
        click(pay.findViewById(R.id.cl_alipay_pay));
        // Purchase closes the screen at once; the outcome reaches Unity later.
        click(pay.findViewById(R.id.btn_purchase));
        assertTrue(pay.isFinishing());
        idleUntil(() -> unityMessage("NotifyUnityPurchaseCancel") != null);
        // The server received an Alipay order for this user.
        assertTrue(StandInServer.createdOrders().stream()
                .anyMatch(o -> userId.equals(o.get("uid")) && "Alipay".equals(o.get("pay_sdk"))));
        // The unpaid order is completed on the server, and the cancel toast is shown.
        idleUntil(() -> PurchaseTest.find(StandInServer.completedOrders(), userId) != null);
        assertEquals("Payment cancelled", ShadowToast.getTextOfLatestToast());
    }

    /** WeChat makes a WeiXin order and sends its prepay id to WeChat. */
    @Test
    public void weChatSendsTheOrder() throws Exception {
        PaySelectActivity pay = openPaySelect();
        WXAPIFactory.sentRequests.clear();
        click(pay.findViewById(R.id.cl_wx_pay));
        click(pay.findViewById(R.id.btn_purchase));
        idleUntil(() -> !WXAPIFactory.sentRequests.isEmpty());
        // WeChat receives the pgorder of this user's WeiXin order as its prepay id.
        String pgOrder = StandInServer.createdOrders().stream()
                .filter(o -> userId.equals(o.get("uid")) && "WeiXin".equals(o.get("pay_sdk"))).findFirst().get().get("pgorder");
        assertEquals(pgOrder, ((PayReq) WXAPIFactory.sentRequests.get(0)).prepayId);
    }

    /** The Pay button inside the window; each way marks itself alone and shows its currency; no way, Google and Union toast; back cancels. */
    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xhdpi")
    public void waysMarksToastsAndBack() throws Exception {
        PaySelectActivity pay = openPaySelect();
        Button purchase = pay.findViewById(R.id.btn_purchase);
        // On a 1280x720 screen the Pay button lies whole inside the panel's window.
        assertTrue(insideWindow(purchase));
        // No way is chosen yet.
        click(purchase);
        assertEquals("Please choose a payment method", ShadowToast.getTextOfLatestToast());
        int[][] ways = {{R.id.cl_google_pay, R.id.iv_google_selected}, {R.id.cl_union_pay, R.id.iv_union_selected},
                {R.id.cl_wx_pay, R.id.iv_wx_selected}, {R.id.cl_alipay_pay, R.id.iv_alipay_selected}};
        String[] prices = {"HK$48", "HK$48", "¥6", "¥6"};
        for (int i = 0; i < ways.length; i++) {
            click(pay.findViewById(ways[i][0]));
            for (int[] way : ways) {
                // Rows are compared by reference: only the clicked way's marker is visible, and
                // the others are invisible rather than gone.
                assertEquals(way == ways[i] ? View.VISIBLE : View.INVISIBLE, pay.findViewById(way[1]).getVisibility());
            }
            assertEquals(prices[i], purchase.getText().toString());
            // Google and Union fail with a network toast and keep the screen open.
            if (i < 2) {
                // Cleared so the assertion sees the toast from this click.
                ShadowToast.reset();
                click(purchase);
                assertEquals("Network failure, please retry", ShadowToast.getTextOfLatestToast());
                assertFalse(pay.isFinishing());
            }
        }
        click(pay.findViewById(R.id.ib_back));
        assertTrue(pay.isFinishing());
        // Back reports a cancel to Unity with an empty argument.
        assertEquals("", unityMessage("NotifyUnityPurchaseCancel"));
    }
}
