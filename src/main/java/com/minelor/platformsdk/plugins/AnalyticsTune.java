/*
 * Connects the analytics interface to the Tune SDK. onCreate initializes the Tune singleton with
 * keys from getInfo() and attaches device identifiers, and the other overrides then forward to
 * Tune.getInstance(). onResume records referral sources and a session. trackEvent builds a
 * TuneEvent from recognized map keys, and trackPurchase builds a single-item "purchase" event. In
 * onCreate, trackEvent and trackPurchase, exceptions are caught and logged instead of being
 * thrown.
 */
package com.minelor.platformsdk.plugins;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;

import com.minelor.platformsdk.Analytics;
import com.minelor.platformsdk.AnalyticsManager;
import com.minelor.platformsdk.AnalyticsUtils;
import com.tune.Tune;
import com.tune.TuneEvent;
import com.tune.TuneEventItem;
import com.tune.TuneGender;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalyticsTune extends Analytics {
    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        ILog(getName() + " onCreate() keys " + getInfo());
        try {
            // The Tune.getInstance() calls below and in the other methods depend on this init
            // having created the singleton.
            Tune.init(activity, getInfo().optString("AdvertiserID"), getInfo().optString("ConversionKey"));
            Tune.getInstance().setDeviceId(AnalyticsManager.sharedInstance().getCustomerUID(""));
            Tune.getInstance().setAndroidId(AnalyticsUtils.getAndroidId());
            // This value, read directly from Settings.Secure.ANDROID_ID, is the last one passed to
            // setAndroidId, so it replaces the one from AnalyticsUtils.
            Tune.getInstance().setAndroidId(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
            Tune.getInstance().setDeviceId(AnalyticsManager.sharedInstance().getCustomerUID(""));
            // Only a NullPointerException is caught here, for example from a null Wi-Fi service or
            // connection info, so init still finishes without a MAC address; any other exception
            // reaches the outer catch.
            try {
                WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                Tune.getInstance().setMacAddress(wifiManager.getConnectionInfo().getMacAddress());
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            ELog("Init Tune failed", e);
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // Runs on every resume, so each return to the foreground is measured as a session.
        Tune.getInstance().setReferralSources(getActivity());
        Tune.getInstance().measureSession();
    }

    @Override
    public void setUserID(String userId) {
        Tune.getInstance().setUserId(userId);
    }

    @Override
    public void setExistingUser(boolean existingUser) {
        Tune.getInstance().setExistingUser(existingUser);
    }

    @Override
    public void setAge(int age) {
        // The value is kept in the base-class field and is also forwarded to Tune.
        this._age = age;
        Tune.getInstance().setAge(age);
    }

    @Override
    public void setGender(String gender) {
        this._gender = gender;
        // Only an exact, case-sensitive "m" or "f" maps to a TuneGender; any other value is logged
        // and leaves Tune's gender unchanged, and a null gender throws at equals.
        if (this._gender.equals("m")) {
            Tune.getInstance().setGender(TuneGender.MALE);
        } else if (this._gender.equals("f")) {
            Tune.getInstance().setGender(TuneGender.FEMALE);
        } else {
            Log.d(getName(), "setGender(" + gender + ") Wrong gender value");
        }
    }

    @Override
    public void setDebugMode(boolean debugMode) {
        this._debugMode = debugMode;
        // The flag is always stored, but it reaches Tune only while _initialized is true.
        if (this._initialized) {
            Tune.getInstance().setDebugMode(debugMode);
        }
    }

    @Override
    public void trackEvent(String eventName, HashMap<String, Object> params) {
        ILog("trackEvent(" + eventName + "," + params + ")");
        try {
            // Numeric keys are cast to Number and date keys to Date; a value of the wrong type
            // throws, the catch below logs it, and the event is not measured. For example,
            // {"revenue": 1.99, "currency": "USD", "foo": 1} gives withRevenue(1.99) and
            // withCurrencyCode("USD"), and "foo" is discarded.
            TuneEvent tuneEvent = new TuneEvent(eventName);
            if (params != null) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    Object value = entry.getValue();
                    String key = entry.getKey();
                    if (key.equals("revenue")) {
                        tuneEvent.withRevenue(((Number) value).doubleValue());
                    } else if (key.equals("receipt")) {
                        String signature;
                        // The signature is read from the same map under "receipt_sigature", or is
                        // empty if that key is absent; that key has no branch of its own, so when
                        // the loop reaches it, it is logged as unsupported.
                        if (params.get("receipt_sigature") == null) {
                            signature = "";
                        } else {
                            signature = params.get("receipt_sigature").toString();
                        }
                        tuneEvent.withReceipt(value.toString(), signature);
                    } else if (key.equals("level")) {
                        tuneEvent.withLevel(((Number) value).intValue());
                    } else if (key.equals("quantity")) {
                        tuneEvent.withQuantity(((Number) value).intValue());
                    } else if (key.equals("rating")) {
                        tuneEvent.withRating(((Number) value).intValue());
                    } else if (key.equals("content_id")) {
                        tuneEvent.withContentId(value.toString());
                    } else if (key.equals("content_type")) {
                        tuneEvent.withContentType(value.toString());
                    } else if (key.equals("currency")) {
                        tuneEvent.withCurrencyCode(value.toString());
                    } else if (key.equals("search_string")) {
                        tuneEvent.withSearchString(value.toString());
                    } else if (key.equals("advertiser_id")) {
                        tuneEvent.withAdvertiserRefId(value.toString());
                    } else if (key.equals("date1")) {
                        tuneEvent.withDate1((Date) value);
                    } else if (key.equals("date2")) {
                        tuneEvent.withDate2((Date) value);
                    } else if ((key.equals("attribute1")) || (key.equals("parameter1"))) {
                        tuneEvent.withAttribute1(value.toString());
                    } else if ((key.equals("attribute2")) || (key.equals("parameter2"))) {
                        tuneEvent.withAttribute2(value.toString());
                    } else if ((key.equals("attribute3")) || (key.equals("parameter3"))) {
                        tuneEvent.withAttribute3(value.toString());
                    } else if ((key.equals("attribute4")) || (key.equals("parameter4"))) {
                        tuneEvent.withAttribute4(value.toString());
                    } else if ((key.equals("attribute5")) || (key.equals("parameter5"))) {
                        tuneEvent.withAttribute5(value.toString());
                    } else {
                        DLog(getName() + " Param(" + key + "," + value.toString() + ") is not support, discard");
                    }
                }
            }
            // Runs even when params is null or empty, which sends an event with only its name.
            Tune.getInstance().measureEvent(tuneEvent);
        } catch (Exception e) {
            ELog("trackEvent failed", e);
        }
    }

    @Override
    public void trackPurchase(String itemName, String extraInfo, double unitPrice, int quantity, String advertiserRefId) {
        ILog("trackPurchase(" + itemName + "," + extraInfo + "," + unitPrice + "," + quantity + "," + advertiserRefId + ")");
        TuneEventItem tuneEventItem;
        try {
            tuneEventItem = new TuneEventItem(itemName);
            // Revenue is quantity times unit price, for example 3 × 0.99 = 2.97, and it is set on
            // both the item and the event; the currency comes from getCurrency(), and extraInfo is
            // only logged.
            double revenue = quantity * unitPrice;
            tuneEventItem.revenue = revenue;
            tuneEventItem.unitPrice = unitPrice;
            tuneEventItem.quantity = quantity;
            List<TuneEventItem> eventItems = new ArrayList<>();
            eventItems.add(tuneEventItem);
            TuneEvent tuneEvent = new TuneEvent("purchase");
            tuneEvent.withEventItems(eventItems);
            tuneEvent.withRevenue(revenue);
            tuneEvent.withCurrencyCode(getCurrency());
            tuneEvent.withAdvertiserRefId(advertiserRefId);
            Tune.getInstance().measureEvent(tuneEvent);
        } catch (Exception e) {
            ELog("trackPurchase failed", e);
        }
    }

    @Override
    public String getVersion() {
        // A fixed string is reported as the version.
        return "Tune4.0.3";
    }
}
