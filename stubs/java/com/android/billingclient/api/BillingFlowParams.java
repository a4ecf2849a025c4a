// Stand-in for Google Play Billing: what a purchase flow buys and for whom.
package com.android.billingclient.api;

public class BillingFlowParams {
    SkuDetails sku;
    String accountId;
    String profileId;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails sku) {
            params.sku = sku;
            return this;
        }

        public Builder setObfuscatedAccountId(String accountId) {
            params.accountId = accountId;
            return this;
        }

        public Builder setObfuscatedProfileId(String profileId) {
            params.profileId = profileId;
            return this;
        }

        /**
         * Unlike the library, returns one shared object and skips the SKU details check.
         */
        public BillingFlowParams build() {
            return params;
        }
    }
}
