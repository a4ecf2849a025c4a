// Stand-in for Google Play Billing: answers unpaid; sells only what a test offers and pays only when a test says the next flow is paid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    /** Products the store offers; a test's own call puts them here. */
    public static final List<SkuDetails> offered = Collections.synchronizedList(new ArrayList<SkuDetails>());
    /** Paid purchases not consumed yet, as queryPurchases shows them. */
    public static final List<Purchase> owned = Collections.synchronizedList(new ArrayList<Purchase>());
    /** Purchase tokens consumed. */
    public static final List<String> consumed = Collections.synchronizedList(new ArrayList<String>());
    /** Set by a test's own call: the next purchase flow is paid, with this signature. Else it ends cancelled. */
    public static String nextPaidSignature;
    /** The listener of the last connection, so a test can end the service connection. */
    public static BillingClientStateListener stateListener;

    private static int orders;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing in this stub; the real builder's build throws unless this was called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds even with no listener set, unlike the real builder, which throws then.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Setup succeeds, reported later on the main thread as the Play Store does. */
    public void startConnection(final BillingClientStateListener stateListener) {
        // Always reports OK and never binds to the Play Store; the real client can report setup
        // errors or drop the connection itself, which here happens only when a test calls
        // stateListener.
        BillingClient.stateListener = stateListener;
        main.post(new Runnable() {
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener l) {
        final List<SkuDetails> found = new ArrayList<SkuDetails>();
        for (SkuDetails sku : new ArrayList<SkuDetails>(offered)) {
            if (params.skus.contains(sku.getSku())) {
                found.add(sku);
            }
        }
        main.post(new Runnable() {
            public void run() {
                l.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, final BillingFlowParams params) {
        // Shows no purchase screen and always returns OK; the real call returns an error result
        // when the flow cannot start. The product need not be in offered.
        final String signature = nextPaidSignature;
        nextPaidSignature = null;
        main.post(new Runnable() {
            public void run() {
                if (signature == null) {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "cancelled"), null);
                    return;
                }
                int order = ++orders;
                Purchase purchase = new Purchase(String.format("{\"orderId\":\"GPA.%d\",\"productId\":\"%s\",\"purchaseToken\":\"token-%d\",\"obfuscatedAccountId\":\"%s\",\"obfuscatedProfileId\":\"%s\"}",
                        order, params.sku.getSku(), order, params.accountId, params.profileId), signature);
                owned.add(purchase);
                List<Purchase> purchases = new ArrayList<Purchase>();
                purchases.add(purchase);
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), purchases);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        // Subscriptions always come back empty, whereas the real query also returns owned
        // subscriptions.
        List<Purchase> list = SkuType.INAPP.equals(skuType) ? new ArrayList<Purchase>(owned) : new ArrayList<Purchase>();
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), list);
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener l) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (Purchase purchase : new ArrayList<Purchase>(owned)) {
            if (purchase.getPurchaseToken().equals(params.token) && owned.remove(purchase)) {
                consumed.add(params.token);
                code = BillingResponseCode.OK;
            }
        }
        final BillingResult result = new BillingResult(code, "");
        main.post(new Runnable() {
            public void run() {
                l.onConsumeResponse(result, params.token);
            }
        });
    }
}
