// Stand-in for the Tencent Bugly crash-report SDK: keeps the init settings, user id and data, and each report with what the crash callback returned.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CrashReport {
    public static String appId;
    public static boolean isDebug;
    public static UserStrategy strategy;
    public static String userId;
    public static final Map<String, String> userData = Collections.synchronizedMap(new HashMap<String, String>());
    /** Each report made after initCrashReport, in order. */
    public static final List<Report> reports = Collections.synchronizedList(new ArrayList<Report>());

    public static class Report {
        /** 0: Java crash (testJavaCrash), 1: caught exception (postCatchedException). */
        public int crashType;
        public Throwable throwable;
        /** What the strategy's CrashHandleCallback returned, null without a callback. */
        public Map<String, String> callbackMap;
        public byte[] callbackExtraData;
    }

    public static class UserStrategy {
        public final Context context;
        public CrashHandleCallback crashHandleCallback;
        public String appChannel;

        public UserStrategy(Context context) {
            this.context = context;
        }

        public void setCrashHandleCallback(CrashHandleCallback callback) {
            crashHandleCallback = callback;
        }

        public void setAppChannel(String appChannel) {
            this.appChannel = appChannel;
        }
    }

    public static class CrashHandleCallback {
        public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
            return null;
        }

        public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
            return null;
        }
    }

    public static void initCrashReport(Context context, String appId, boolean isDebug, UserStrategy strategy) {
        CrashReport.appId = appId;
        CrashReport.isDebug = isDebug;
        CrashReport.strategy = strategy;
    }

    public static void setUserId(String userId) {
        CrashReport.userId = userId;
    }

    public static void putUserData(Context context, String key, String value) {
        userData.put(key, value);
    }

    /** Reported (and the crash callback called) only once initCrashReport has run, as with the SDK. */
    public static void postCatchedException(Throwable throwable) {
        report(1, throwable);
    }

    /** Reports a Java crash as the SDK's handler would, then throws it on the calling thread. */
    public static void testJavaCrash() {
        RuntimeException crash = new RuntimeException("This Crash create for Test!");
        // The report is made before the throw, so it is kept even when the caller catches the
        // crash, where the SDK's uncaught-exception handler would see no caught crash.
        report(0, crash);
        throw crash;
    }

    private static void report(int crashType, Throwable throwable) {
        if (appId == null) {
            return;
        }
        Report report = new Report();
        report.crashType = crashType;
        report.throwable = throwable;
        CrashHandleCallback callback = strategy != null ? strategy.crashHandleCallback : null;
        if (callback != null) {
            String type = throwable.getClass().getName();
            String stack = Log.getStackTraceString(throwable);
            report.callbackMap = callback.onCrashHandleStart(crashType, type, throwable.getMessage(), stack);
            report.callbackExtraData = callback.onCrashHandleStart2GetExtraDatas(crashType, type, throwable.getMessage(), stack);
        }
        reports.add(report);
    }
}
