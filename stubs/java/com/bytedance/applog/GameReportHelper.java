// Stand-in for the ByteDance AppLog SDK's game events: keeps each call as "method[arg, ...]".
package com.bytedance.applog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GameReportHelper {
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private static void keep(String method, Object... args) {
        // Only recorded in this list and not passed to AppLog, so AppLog.events never shows these
        // calls; the real helper reports them as AppLog events.
        events.add(method + Arrays.asList(args));
    }

    public static void onEventRegister(String method, boolean isSuccess) {
        keep("onEventRegister", method, isSuccess);
    }

    public static void onEventLogin(String method, boolean isSuccess) {
        keep("onEventLogin", method, isSuccess);
    }

    public static void onEventUpdateLevel(int level) {
        keep("onEventUpdateLevel", level);
    }

    public static void onEventQuest(String questId, String questType, String questName, int questNo, boolean isSuccess, String description) {
        keep("onEventQuest", questId, questType, questName, questNo, isSuccess, description);
    }

    public static void onEventPurchase(String contentType, String contentName, String currency, int contentNum, String paymentChannel, String contentId, boolean isSuccess, int currencyAmount) {
        keep("onEventPurchase", contentType, contentName, currency, contentNum, paymentChannel, contentId, isSuccess, currencyAmount);
    }

    public static void onEventCheckOut(String contentType, String contentName, String currency, int contentNum, boolean isVirtualCurrency, String virtualCurrency, String contentId, boolean isSuccess, int currencyAmount) {
        keep("onEventCheckOut", contentType, contentName, currency, contentNum, isVirtualCurrency, virtualCurrency, contentId, isSuccess, currencyAmount);
    }

    public static void onEventViewContent(String contentName, String contentType, String contentId) {
        keep("onEventViewContent", contentName, contentType, contentId);
    }

    public static void onEventAccessAccount(String accountType, boolean isSuccess) {
        keep("onEventAccessAccount", accountType, isSuccess);
    }
}
