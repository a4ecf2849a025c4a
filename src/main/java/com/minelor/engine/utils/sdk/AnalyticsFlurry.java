/*
 * Adapts the InterfaceAnalytics calls onto FlurryAgent's static API, passing along the context
 * given at construction for init and session calls. startSession initializes the agent with the
 * API key and then opens a session. stopSession ends it. Event, error, timing and user-id calls
 * forward directly. setDebugMode switches both this class's debug logging and the agent's own
 * logging.
 */
package com.minelor.engine.utils.sdk;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.minelor.engine.plugin.InterfaceAnalytics;

import java.util.Hashtable;

public class AnalyticsFlurry implements InterfaceAnalytics
{
    protected static String TAG;
    private Context mContext;
    /**
     * Static, so setDebugMode on any instance changes logging for all of them.
     */
    private static boolean isDebug;
    
    static {
        AnalyticsFlurry.TAG = "AnalyticsFlurry";
        AnalyticsFlurry.isDebug = false;
    }
    
    public AnalyticsFlurry(final Context context) {
        this.mContext = null;
        this.mContext = context;
    }
    
    /**
     * Logs regardless of isDebug and also prints the stack trace.
     */
    protected static void LogE(final String msg, final Exception ex) {
        Log.e(AnalyticsFlurry.TAG, msg, ex);
        ex.printStackTrace();
    }
    
    protected static void LogD(final String msg) {
        if (AnalyticsFlurry.isDebug) {
            Log.d(AnalyticsFlurry.TAG, msg);
        }
    }
    
    @Override
    public void startSession(final String apiKey, final String s2) {
        LogD("startSession invoked!");
        // The API key must reach init before the session starts. s2 is not used.
        FlurryAgent.init(this.mContext, apiKey);
        FlurryAgent.onStartSession(this.mContext);
    }
    
    @Override
    public void stopSession() {
        LogD("stopSession invoked!");
        FlurryAgent.onEndSession(this.mContext);
    }
    
    @Override
    public void setSessionContinueMillis(final int millis) {
        LogD("setSessionContinueMillis invoked!");
        FlurryAgent.setContinueSessionMillis(millis);
    }
    
    @Override
    public void setCaptureUncaughtException(final boolean capture) {
        LogD("setCaptureUncaughtException invoked!");
        FlurryAgent.setCaptureUncaughtExceptions(capture);
    }
    
    @Override
    public void setDebugMode(final boolean debugMode) {
        AnalyticsFlurry.isDebug = debugMode;
        FlurryAgent.setLogEnabled(AnalyticsFlurry.isDebug);
    }
    
    @Override
    public void logError(final String error) {
        LogD("logError invoked!");
        // Reports the text as the error id, with an empty message and class name.
        FlurryAgent.onError(error, "", "");
    }
    
    @Override
    public void logEvent(final String eventId) {
        LogD("logEvent(eventId) invoked!");
        // Sends an empty parameter map, so the call is the same as the two-argument form with no
        // parameters.
        FlurryAgent.logEvent(eventId, new Hashtable<String, String>());
    }
    
    @Override
    public void logEvent(final String eventId, final Hashtable<String, String> paramMap) {
        LogD("logEvent(eventId, paramMap) invoked!");
        FlurryAgent.logEvent(eventId, paramMap);
    }
    
    @Override
    public void logPurchase(final String s, final Hashtable<String, String> obj) {
    }
    
    @Override
    public void logTimedEventBegin(final String eventId) {
        LogD("logTimedEventBegin invoked!");
        // true marks the event as timed. logTimedEventEnd with the same id closes it.
        FlurryAgent.logEvent(eventId, true);
    }
    
    @Override
    public void logTimedEventEnd(final String eventId) {
        LogD("logTimedEventEnd invoked!");
        FlurryAgent.endTimedEvent(eventId);
    }
    
    @Override
    public void launch() {
    }
    
    @Override
    public void setUserId(final String userId) {
        LogD("setUserId invoked!");
        FlurryAgent.setUserId(userId);
    }
    
    @Override
    public String getPluginVersion() {
        return "0.2.0";
    }
    
    @Override
    public String getSDKVersion() {
        return "3.2.1";
    }
}
