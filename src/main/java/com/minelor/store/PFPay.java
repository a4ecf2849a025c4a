/*
 * Static helpers that give store code the host activity. An activity set through initialize is
 * preferred; otherwise UnityPlayer.currentActivity is read by reflection. The app context, string
 * resources and directory paths are derived from that activity and fall back to null or "" when
 * none is available. handleNewIntent forwards intents to WechatIabService.
 */
package com.minelor.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.minelor.store.billing.wechat.WechatIabService;

public class PFPay {
    private static Activity sMainActivity = null;

    public static Context getAppContext() {
        Activity activity = getMainActivity();
        if (activity != null) {
            return activity.getApplicationContext();
        }
        return null;
    }

    public static Activity getMainActivity() {
        if (sMainActivity != null) {
            return sMainActivity;
        }
        // Reflection avoids a compile-time dependency on Unity; any failure, such as the class not
        // being present, returns null.
        try {
            return (Activity) Class.forName("com.unity3d.player.UnityPlayer").getField("currentActivity").get(null);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean initialize(Activity mainActivity) {
        sMainActivity = mainActivity;
        return true;
    }

    public static boolean handleNewIntent(Activity activity, Intent intent) {
        WechatIabService.handleNewIntent(activity, intent);
        return true;
    }

    public static String getStringResourceOfApp(String key) {
        Context context = getAppContext();
        if (context != null) {
            // If no string resource has this name, getIdentifier returns 0 and getString throws
            // Resources.NotFoundException.
            return context.getResources().getString(context.getResources().getIdentifier(key, "string", context.getPackageName()));
        }
        return "";
    }

    public static String getAppDir() {
        Activity activity = getMainActivity();
        return activity != null ? activity.getFilesDir().getAbsolutePath() : "";
    }

    public static String getExternalDocDir() {
        Activity activity = getMainActivity();
        // Returns the app's internal cache directory, or "" when there is no activity.
        return activity != null ? activity.getCacheDir().getAbsolutePath() : "";
    }
}
