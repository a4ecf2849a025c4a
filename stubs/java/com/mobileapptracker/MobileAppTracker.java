// Stand-in for the MobileAppTracker (TUNE) SDK: keeps the keys, device ids, referral activity, sessions and measured events.
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobileAppTracker {
    private static MobileAppTracker instance;

    public final String advertiserId;
    public final String conversionKey;
    public String androidId;
    public String macAddress;
    public Activity referralSource;
    public int sessions;
    /** Each measured event, in order; measureEvent(String) adds an event of that name. */
    public final List<MATEvent> events = new ArrayList<MATEvent>();

    private MobileAppTracker(String advertiserId, String conversionKey) {
        this.advertiserId = advertiserId;
        this.conversionKey = conversionKey;
    }

    public static synchronized MobileAppTracker init(Context context, String advertiserId, String conversionKey) {
        instance = new MobileAppTracker(advertiserId, conversionKey);
        return instance;
    }

    /** Null until init has run, as with the SDK. */
    public static synchronized MobileAppTracker getInstance() {
        return instance;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setReferralSources(Activity activity) {
        referralSource = activity;
    }

    public void measureSession() {
        // Only counted, where the SDK reports the session to its servers.
        sessions++;
    }

    public void measureEvent(MATEvent event) {
        events.add(event);
    }

    public void measureEvent(String eventName) {
        events.add(new MATEvent(eventName));
    }
}
