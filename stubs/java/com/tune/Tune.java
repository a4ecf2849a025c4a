// Stand-in for the Tune SDK: keeps the keys, device ids, user settings, referral activity, sessions and measured events.
package com.tune;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tune {
    private static Tune instance;

    public final String advertiserId;
    public final String conversionKey;
    public String deviceId;
    public String androidId;
    public String macAddress;
    public String userId;
    public boolean existingUser;
    public int age;
    public TuneGender gender;
    public boolean debugMode;
    public Activity referralSource;
    public int sessions;
    public final List<TuneEvent> events = Collections.synchronizedList(new ArrayList<TuneEvent>());

    private Tune(String advertiserId, String conversionKey) {
        this.advertiserId = advertiserId;
        this.conversionKey = conversionKey;
    }

    public static synchronized Tune init(Context context, String advertiserId, String conversionKey) {
        instance = new Tune(advertiserId, conversionKey);
        return instance;
    }

    /** Null until init has run, as with the SDK. */
    public static synchronized Tune getInstance() {
        return instance;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setExistingUser(boolean existingUser) {
        this.existingUser = existingUser;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setGender(TuneGender gender) {
        this.gender = gender;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setReferralSources(Activity activity) {
        referralSource = activity;
    }

    /**
     * This stub only counts sessions, whereas the SDK reports each one to Tune's servers.
     */
    public void measureSession() {
        sessions++;
    }

    /**
     * Events are only kept in the list and never sent, unlike the SDK.
     */
    public void measureEvent(TuneEvent event) {
        events.add(event);
    }
}
