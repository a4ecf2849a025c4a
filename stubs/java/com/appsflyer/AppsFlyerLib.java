// Stand-in for the AppsFlyer SDK: keeps the dev key, settings, ids, sessions and logged events, and hands back the conversion listener.
package com.appsflyer;

import android.content.Context;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public String devKey;
    /** The listener given to init; a test calls it as the SDK would with attribution data. */
    public AppsFlyerConversionListener conversionListener;
    public boolean collectOaid;
    public boolean collectImei;
    public boolean collectAndroidId;
    public boolean debugLog;
    public boolean started;
    public int sessions;
    public String currencyCode;
    public String customerUserId;
    public String imeiData;
    public String androidIdData;
    /** Each logEvent call: the event name and a copy of its values. */
    public final List<Map.Entry<String, Map<String, Object>>> events = Collections.synchronizedList(new ArrayList<Map.Entry<String, Map<String, Object>>>());
    private String uid;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void setCollectOaid(boolean collect) {
        collectOaid = collect;
    }

    public void setCollectIMEI(boolean collect) {
        collectImei = collect;
    }

    public void setCollectAndroidID(boolean collect) {
        collectAndroidId = collect;
    }

    public void logSession(Context context) {
        // Only counts; the real SDK reports the session to its servers.
        sessions++;
    }

    public void init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        conversionListener = listener;
    }

    public void start(Context context) {
        // Sends nothing and never calls the conversion listener, while the real SDK delivers
        // attribution data to it after starting.
        started = true;
    }

    public void setDebugLog(boolean debug) {
        debugLog = debug;
    }

    public void setCurrencyCode(String currency) {
        currencyCode = currency;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(new AbstractMap.SimpleImmutableEntry<String, Map<String, Object>>(eventName, new HashMap<String, Object>(eventValues)));
    }

    public String getSdkVersion() {
        // A fixed text; the real SDK returns its version.
        return "AppsFlyer stand-in";
    }

    /** The id this install got from the SDK: made on the first call, the same after it. */
    public synchronized String getAppsFlyerUID(Context context) {
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + UUID.randomUUID();
        }
        return uid;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public void setImeiData(String data) {
        imeiData = data;
    }

    public void setAndroidIdData(String data) {
        androidIdData = data;
    }
}
