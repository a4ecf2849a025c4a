// Stand-in for the Facebook SDK's AppEventsLogger: keeps each app activation, deactivation and logged event in events.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
    /** "activateApp", "deactivateApp" and "logEvent(name[, valueToSum][, params])", oldest first. */
    public static final List<String> events = new ArrayList<String>();

    /**
     * Ignores the context and always makes a new logger; the SDK's logger sends events on to
     * Facebook, while this one only adds them to events.
     */
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Context context) {
        events.add("activateApp");
    }

    public static void deactivateApp(Context context) {
        events.add("deactivateApp");
    }

    public void logEvent(String eventName) {
        events.add("logEvent(" + eventName + ")");
    }

    public void logEvent(String eventName, double valueToSum) {
        events.add("logEvent(" + eventName + ", " + valueToSum + ")");
    }

    public void logEvent(String eventName, Bundle parameters) {
        events.add("logEvent(" + eventName + ", " + parameters + ")");
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        events.add("logEvent(" + eventName + ", " + valueToSum + ", " + parameters + ")");
    }
}
