/*
 * Sends events and purchases to Google Analytics through one Tracker that onCreate builds from the
 * TrackingID setting, with exception reporting, advertising ID collection and auto activity
 * tracking switched on. Every send reads the tracker through the synchronized getDefaultTracker,
 * so onCreate must run before tracking. Events become event hits whose action, label, category and
 * value come from reserved map keys; other keys become raw hit fields. Purchases become a
 * screen-view hit that carries one product and a purchase action. The private measure methods
 * build product hits from fixed sample values.
 */
package com.minelor.platformsdk.plugins;

import android.app.Activity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.minelor.platformsdk.Analytics;
import com.minelor.platformsdk.AnalyticsUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AnalyticsGoogle extends Analytics {
    private Tracker mTracker; // / The remote tracker

    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     * @return tracker
     */
    synchronized public Tracker getDefaultTracker() {
        return mTracker;
    }

    @Override
    public void onCreate(Activity activity)
    {
        super.onCreate(activity);

        ILog("onCreate() keys " + getInfo());
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(activity.getApplication());
        // A missing TrackingID gives an empty string from optString, and the tracker is still
        // created.
        mTracker = analytics.newTracker(getInfo().optString("TrackingID"));

        mTracker.enableExceptionReporting(true);
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.enableAutoActivityTracking(true);
    }

    @Override
    public void trackEvent(String eventName, HashMap<String, Object> eventValues) {
        ILog("trackEvent(" + eventName + "," + eventValues + ") invoked!");
        try {
            // The action starts as the event name, and an "action" key in the map replaces it.
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder().setAction(eventName);
            if( eventValues != null ) {
                Iterator<Map.Entry<String, Object>> iterator = eventValues.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Object> entry;
                    entry = iterator.next();
                    Object value = entry.getValue();
                    String key = entry.getKey();
                    // Values go through toString, so a null value throws and the whole hit is
                    // dropped in the catch, not just that entry.
                    if (key.equals("label")) {
                        builder.setLabel(value.toString());
                    } else if (key.equals("action")) {
                        builder.setAction(value.toString());
                    } else if (key.equals("category")) {
                        builder.setCategory(value.toString());
                    } else if (key.equals("value")) {
                        // "value" must be a Number and is truncated to long, e.g. 3.9 is sent as
                        // 3; any other type throws ClassCastException and nothing is sent.
                        Number v = (Number) value;
                        builder.setValue(v.longValue());
                    } else {
                        // Any non-reserved key is set as a raw hit parameter under its own name.
                        builder.set(key, value.toString());
                    }
                }
            }
            Tracker tracker = getDefaultTracker();
            tracker.send(builder.build());
        } catch (Exception e) {
            ELog("trackEvent failed", e);
        }
    }

    @Override
    public void trackEvent(String eventName, HashMap<String, Object> eventValues, double eventValue) {
        ILog("trackEvent(" + eventName + "," + eventValues + ","  + eventValue+ ")");
        // A null eventValues becomes a new map. Otherwise the caller's map is modified, and any
        // existing "value" is overwritten by the truncated number, e.g. 2.7 becomes 2.
        if (eventValues == null) {
            eventValues = new HashMap<>();
        }
        eventValues.put("value", (long)eventValue);
        // The long stored above passes the Number check in the two-argument overload.
        trackEvent(eventName, eventValues);
    }

    @Override
    public String getVersion() {
        // A fixed version label.
        return "Google3.10.1";
    }

    @Override
    public void trackPurchase(String productID, String productName, double price, int quantity, String transactionId) {
        ILog("trackPurchase(" + productID + "," + productName + "," + price + ","  + quantity + ","  + transactionId+ ")");
        Product product;
        try {
            // Any exception while building the product aborts the purchase after logging, so no
            // hit is sent.
            product = new Product().
                    setId(productID).setName(productName).
                    setPrice(price).
                    setQuantity(quantity).
                    setBrand("MineLor");
        } catch (Exception e) {
            ELog("trackPurchase failed", e);
            return;
        }
        // Revenue is price × quantity, e.g. 2.0 × 3 = 6.0; the tax set below is 30% of it, here
        // 1.8.
        double revenue =  price * quantity;
        try {
            // without a transaction id a random one is generated for the user
            if (transactionId == null || transactionId.isEmpty()) {
                transactionId = Analytics.generateRandomTransactionID(getUserID());
            }

            ProductAction action = new ProductAction(ProductAction.ACTION_PURCHASE).setTransactionId(transactionId).
                    setTransactionAffiliation(AnalyticsUtils.getMarketType()).
                    setTransactionRevenue(revenue).
                    setTransactionTax(revenue * 0.3);

            HitBuilders.ScreenViewBuilder viewBuilder = new HitBuilders.ScreenViewBuilder().addProduct(product).setProductAction(action);
            Tracker tracker = getDefaultTracker();
            // The screen name is cleared after the hit, so later hits on the shared tracker do not
            // carry it.
            tracker.setScreenName("transaction");
            tracker.send(viewBuilder.build());
            tracker.setScreenName(null);
        } catch (Exception e) {
            ELog("trackPurchase failed", e);
        }
    }

    private void measureImpression() {
        // Every product field here is a fixed sample value; nothing comes from the caller.
        Product product = new Product().
                setId("P12345").
                setName("Android Warhol T-Shirt").
                setCategory("Apparel/T-Shirts").
                setBrand("Google").
                setVariant("Black").
                setPosition(1).
                setCustomDimension(1, "Member");

// Now add this information in the HitBuilder
        HitBuilders.ScreenViewBuilder viewBuilder = new HitBuilders.ScreenViewBuilder().
                addImpression(
                        product,
                        "Search Results"
                );
        Tracker tracker = getDefaultTracker();
        // Unlike trackPurchase, this leaves the screen name set on the shared tracker after the
        // send.
        tracker.setScreenName("searchResults");
        tracker.send(viewBuilder.build());
    }
    private void measureAction() {
        Product product = new Product().
                setId("P12345").
                setName("Android Warhol T-Shirt").
                setCategory("Apparel/T-Shirts").
                setBrand("Google").
                setVariant("Black").
                setPosition(1).
                setCustomDimension(1, "Member");

        // A click action on the "Search Results" list, sent with the same sample product.
        ProductAction action = new ProductAction(ProductAction.ACTION_CLICK).
                setProductActionList("Search Results");

// Now add this information in the HitBuilder
                HitBuilders.ScreenViewBuilder viewBuilder = new HitBuilders.ScreenViewBuilder().
                addProduct(product).
                        setProductAction(action);

        Tracker tracker = getDefaultTracker();
        tracker.setScreenName("searchResults");
        tracker.send(viewBuilder.build());

    }
    private void measureTransaction() {
        Product product = new Product().
                setId("P12345").
                setName("Android Warhol T-Shirt").
                setCategory("Apparel/T-Shirts").
                setBrand("Google").
                setVariant("black").
                setPrice(29.20).
                setCouponCode("APPARELSALE").
                setQuantity(1);

        // All transaction figures are fixed, so each call reports the same sample purchase.
        ProductAction action = new ProductAction(ProductAction.ACTION_PURCHASE).
               setTransactionId("T12345").
                setTransactionAffiliation("Google Store - Online").
                setTransactionRevenue(37.39).
                setTransactionTax(2.85).
                setTransactionShipping(5.34).
                setTransactionCouponCode("SUMMER2013");

        HitBuilders.ScreenViewBuilder viewBuilder = new HitBuilders.ScreenViewBuilder().addProduct(product).setProductAction(action);

        Tracker tracker = getDefaultTracker();
        // The "transaction" screen name stays set on the tracker after this send.
        tracker.setScreenName("transaction");

        tracker.send(viewBuilder.build());
    }
}
