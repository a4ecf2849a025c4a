// Stand-in for Google Play Billing: a product the store offers, as its JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String json;
    private final String sku;

    public SkuDetails(String json) throws JSONException {
        this.json = json;
        this.sku = new JSONObject(json).getString("productId");
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return json;
    }
}
