// Stand-in for the TeaAgent SDK: keeps its config, the user id it is given and whether the app is in the foreground.
package com.ss.android.common.applog;

import android.content.Context;

public class TeaAgent {
    public static TeaConfig config;
    public static boolean resumed;
    private static String userUniqueId;

    public static void init(TeaConfig teaConfig) {
        config = teaConfig;
    }

    public static String getUserUniqueID() {
        return userUniqueId;
    }

    public static void setUserUniqueID(String id) {
        userUniqueId = id;
    }

    public static void onResume(Context context) {
        resumed = true;
    }

    public static void onPause(Context context) {
        resumed = false;
    }
}
