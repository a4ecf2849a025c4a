// Stand-in for the ByteDance AppLog SDK: keeps its settings, the user id it is given and each event as "name {json}".
package com.bytedance.applog;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppLog {
    public static InitConfig config;
    public static boolean enableLog;
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private static String userUniqueId;

    public static void setEnableLog(boolean enable) {
        enableLog = enable;
    }

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
    }

    public static String getUserUniqueID() {
        return userUniqueId;
    }

    public static void setUserUniqueID(String id) {
        userUniqueId = id;
    }

    public static void onEventV3(String event, JSONObject params) {
        // Only kept in the list, while the real SDK queues and uploads the event.
        events.add(event + " " + params);
    }
}
