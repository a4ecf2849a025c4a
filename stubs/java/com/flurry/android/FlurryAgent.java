// Stand-in for the Flurry analytics SDK: keeps the API key, settings, session state, events and errors.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {
    public static String apiKey;
    public static boolean reportLocation;
    public static boolean logEnabled;
    public static boolean sessionActive;
    /** Each logEvent call: the event id and a copy of its parameters. */
    public static final List<Map.Entry<String, Map<String, String>>> events = new ArrayList<Map.Entry<String, Map<String, String>>>();
    /** Each onError call as {errorId, message, errorClass}. */
    public static final List<String[]> errors = new ArrayList<String[]>();

    private FlurryAgent() {
    }

    public static void init(Context context, String apiKey) {
        FlurryAgent.apiKey = apiKey;
    }

    public static void setReportLocation(boolean reportLocation) {
        FlurryAgent.reportLocation = reportLocation;
    }

    public static void setLogEnabled(boolean logEnabled) {
        FlurryAgent.logEnabled = logEnabled;
    }

    public static void onStartSession(Context context) {
        sessionActive = true;
    }

    public static void onEndSession(Context context) {
        sessionActive = false;
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Map<String, String> copy = new HashMap<String, String>(parameters);
        events.add(new java.util.AbstractMap.SimpleImmutableEntry<String, Map<String, String>>(eventId, copy));
    }

    public static void onError(String errorId, String message, String errorClass) {
        errors.add(new String[] {errorId, message, errorClass});
    }
}
