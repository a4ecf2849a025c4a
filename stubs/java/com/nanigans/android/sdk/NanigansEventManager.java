// Stand-in for the Nanigans SDK: keeps the app ids, the user id, each purchase and whether it was destroyed.
package com.nanigans.android.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class NanigansEventManager {
    private static NanigansEventManager instance;

    public String fbAppId;
    public int nanAppId;
    public String userId;
    /** Each trackPurchase call as {amount, sku, quantity}. */
    public final List<Object[]> purchases = new ArrayList<Object[]>();
    public boolean destroyed;

    public static synchronized NanigansEventManager getInstance() {
        if (instance == null) {
            instance = new NanigansEventManager();
        }
        return instance;
    }

    public void onApplicationCreate(Context context, String fbAppId, int nanAppId) {
        this.fbAppId = fbAppId;
        this.nanAppId = nanAppId;
        destroyed = false;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void trackPurchase(float amount, String sku, double quantity) {
        // Only kept in memory, where the SDK sends the purchase on.
        purchases.add(new Object[] {amount, sku, quantity});
    }

    public void onDestroy() {
        destroyed = true;
    }
}
