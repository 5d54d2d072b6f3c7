// Stand-in for Google Play Billing's client. It answers unpaid: it connects, lists one item per
// sku asked for, owns nothing, and a purchase flow ends as USER_CANCELED. Answers come on the
// main looper. Only test code may set purchaseAnswer to one that pays.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 2;
        public static final int DEVELOPER_ERROR = 3;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    // How a purchase flow ends
    public interface PurchaseAnswer {
        void answer(PurchasesUpdatedListener listener);
    }

    public static final PurchaseAnswer CANCELED = listener -> listener.onPurchasesUpdated(
            new BillingResult(BillingResponseCode.USER_CANCELED, "canceled"), null);
    public static PurchaseAnswer purchaseAnswer = CANCELED;

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Nothing is checked here, whereas Play Billing's build throws when no purchases listener
         * was set.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(ok());
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.skus) {
            // Every sku gets a fixed "$0.99" and is listed even if unknown; Play Billing leaves
            // out skus the store does not have.
            list.add(new SkuDetails(sku, "$0.99"));
        }
        post(() -> responseListener.onSkuDetailsResponse(ok(), list));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // No purchase screen opens. Whatever purchaseAnswer holds when the post runs decides the
        // outcome.
        post(() -> purchaseAnswer.answer(listener));
        return ok();
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        post(() -> responseListener.onQueryPurchasesResponse(ok(), new ArrayList<>()));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        post(() -> responseListener.onConsumeResponse(ok(), params.purchaseToken));
    }
}
