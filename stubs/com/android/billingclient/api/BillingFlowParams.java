// Stand-in for the parameters of a Google Play purchase flow.
package com.android.billingclient.api;

public class BillingFlowParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setSkuDetails(SkuDetails skuDetails) {
            return this;
        }

        public Builder setObfuscatedAccountId(String accountId) {
            return this;
        }

        public Builder setObfuscatedProfileId(String profileId) {
            return this;
        }

        /**
         * Every setter ignores its argument, so build carries no data.
         */
        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
