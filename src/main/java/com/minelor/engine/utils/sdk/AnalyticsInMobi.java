/*
 * Implements InterfaceAnalytics where only setDebugMode changes any state. It stores the flag that
 * gates the LogE and LogD helpers. The version getters return fixed strings, and every session,
 * event and user method returns without doing anything.
 */
package com.minelor.engine.utils.sdk;

import android.content.Context;
import android.util.Log;

import com.minelor.engine.plugin.InterfaceAnalytics;

import java.util.Hashtable;

public class AnalyticsInMobi implements InterfaceAnalytics
{
    /**
     * The log helpers pass the same literal instead of this constant.
     */
    private static final String TAG = "AnlyticsInMobi";
    /**
     * Per instance and true from construction, so LogE and LogD print until setDebugMode(false) is
     * called.
     */
    private boolean mEnableDebugMode;
    private Context mContext;
    
    public AnalyticsInMobi(final Context context) {
        this.mEnableDebugMode = true;
        this.mContext = null;
        this.mContext = context;
    }
    
    private void LogE(final String msg) {
        if (this.mEnableDebugMode) {
            Log.e("AnlyticsInMobi", msg);
        }
    }
    
    private void LogD(final String msg) {
        if (this.mEnableDebugMode) {
            Log.d("AnlyticsInMobi", msg);
        }
    }
    
    @Override
    public void startSession(final String apiKey, final String s2) {
    }
    
    @Override
    public void stopSession() {
    }
    
    @Override
    public void setSessionContinueMillis(final int millis) {
    }
    
    @Override
    public void setCaptureUncaughtException(final boolean capture) {
    }
    
    @Override
    public void setDebugMode(final boolean debugMode) {
        this.mEnableDebugMode = debugMode;
    }
    
    @Override
    public void logError(final String error) {
    }
    
    @Override
    public void logEvent(final String eventId) {
    }
    
    @Override
    public void logEvent(final String eventId, final Hashtable<String, String> paramMap) {
    }
    
    @Override
    public void logPurchase(final String s, final Hashtable<String, String> hashtable) {
    }
    
    @Override
    public void logTimedEventBegin(final String eventId) {
    }
    
    @Override
    public void logTimedEventEnd(final String eventId) {
    }
    
    @Override
    public void launch() {
    }
    
    @Override
    public void setUserId(final String userId) {
    }
    
    @Override
    public String getPluginVersion() {
        return "0.2.0";
    }
    
    @Override
    public String getSDKVersion() {
        return "0.2.0";
    }
}
