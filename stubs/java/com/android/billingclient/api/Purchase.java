// Stand-in for Google Play Billing: a paid purchase, its JSON and signature.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {
    private final String json;
    private final String signature;

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    public static class PurchasesResult {
        private final BillingResult result;
        private final List<Purchase> purchases;

        PurchasesResult(BillingResult result, List<Purchase> purchases) {
            this.result = result;
            this.purchases = purchases;
        }

        public BillingResult getBillingResult() {
            return result;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }

    /**
     * Takes any text, unlike the real constructor, which throws JSONException on text that is not
     * JSON; getPurchaseToken then gives an empty string.
     */
    public Purchase(String json, String signature) {
        this.json = json;
        this.signature = signature;
    }

    public String getOriginalJson() {
        return json;
    }

    public String getSignature() {
        return signature;
    }

    public String getPurchaseToken() {
        try {
            return new JSONObject(json).getString("purchaseToken");
        } catch (JSONException e) {
            return "";
        }
    }

    /** The stand-in holds only paid purchases. */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }
}
