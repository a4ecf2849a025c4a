// Stand-in for the AIHelp (ELva) customer-support SDK: keeps the keys, the user and each FAQ screen asked for.
package com.ljoy.chatbot.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ELvaChatServiceSdk {
    public static Activity activity;
    public static String appKey;
    public static String domain;
    public static String appId;
    public static String userName;
    public static String userId;
    public static String serverId;
    /** The options of each showFAQs call, in order. */
    public static final List<HashMap<String, Object>> shownFAQs = new ArrayList<HashMap<String, Object>>();

    public static void init(Activity activity, String appKey, String domain, String appId) {
        ELvaChatServiceSdk.activity = activity;
        ELvaChatServiceSdk.appKey = appKey;
        ELvaChatServiceSdk.domain = domain;
        ELvaChatServiceSdk.appId = appId;
    }

    public static void setUserName(String userName) {
        ELvaChatServiceSdk.userName = userName;
    }

    public static void setUserId(String userId) {
        ELvaChatServiceSdk.userId = userId;
    }

    public static void setServerId(String serverId) {
        ELvaChatServiceSdk.serverId = serverId;
    }

    public static void showFAQs(HashMap<String, Object> options) {
        // Only records the options, and no FAQ screen opens, where the SDK shows one.
        shownFAQs.add(options);
    }
}
