package com.minelor.engine.utils.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.util.Base64;

import com.flurry.android.FlurryAgent;
import com.nanigans.android.sdk.NanigansEventManager;
import com.minelor.engine.GameActivity;
import com.minelor.engine.flurry.FlurryEvent;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.system.DebugUtil;
import com.minelor.engine.utils.system.DeviceInfo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.security.MessageDigest;

/**
 * Static activity-lifecycle hooks that drive Flurry, Umeng, Nanigans and the app tracker manager.
 * The key fields start as empty strings and are passed as they stand.
 */
public class CommonMarketSDKUtils
{
    private static final String TAG = "CommonMarketSDKUtils";
    public static String DALVOLIN_GUID;
    public static String FLURRY_API_KEY;
    public static String UMENG_API_KEY;
    public static String CONVERSION_KEY;
    public static String ADVERTISER_ID;
    public static String FACEBOOK_API_ID;
    public static String APPSFLYER_API_KEY;
    private static final String CURRENCY_CODE = "USD";
    private static final String EVENT_NAME_PURCHASE = "Sale";
    public static final String USER_ID = "test";
    private static final boolean DEBUG = true;
    private static MobileAppTrackerManager sMobileAppTrackerManager;
    public static final String FB_APP_ID = "YOUR_FACEBOOK_APP_ID";
    public static final int NAN_APP_ID = 0;
    
    static {
        CommonMarketSDKUtils.DALVOLIN_GUID = "";
        CommonMarketSDKUtils.FLURRY_API_KEY = "";
        CommonMarketSDKUtils.UMENG_API_KEY = "";
        CommonMarketSDKUtils.CONVERSION_KEY = "";
        CommonMarketSDKUtils.ADVERTISER_ID = "";
        CommonMarketSDKUtils.FACEBOOK_API_ID = "";
        CommonMarketSDKUtils.APPSFLYER_API_KEY = "";
        // Fetched at class load. The onTrackerEvent* calls reach this instance whether or not
        // initMobileAppTrackerManager ever ran.
        CommonMarketSDKUtils.sMobileAppTrackerManager = MobileAppTrackerManager.getInstance();
    }
    
    private static void printKeyHash(final Activity activity) {
        try {
            // 64 is GET_SIGNATURES. Each signing certificate is SHA-hashed and Base64-encoded with
            // default flags, which append a newline. Any failure is logged and ignored.
            final Signature[] signatures = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 64).signatures;
            for (final Signature signature : signatures) {
                final MessageDigest instance = MessageDigest.getInstance("SHA");
                instance.update(signature.toByteArray());
                DebugUtil.LogInfo("CommonMarketSDKUtils", "KeyHash for facebook: " + Base64.encodeToString(instance.digest(), 0));
            }
        }
        catch (Exception ex) {
            DebugUtil.LogException("CommonMarketSDKUtils", ex);
        }
    }
    
    private static void startNanigans(final Activity activity) {
        NanigansEventManager.getInstance().onApplicationCreate(activity.getApplicationContext(), "YOUR_FACEBOOK_APP_ID", 0);
    }
    
    public static void trackNanigansSetUserId(final String userId) {
        NanigansEventManager.getInstance().setUserId(userId);
    }
    
    /**
     * s and s3 are parsed as Float and Double. Non-numeric text throws NumberFormatException and
     * null throws, so neither is caught here.
     */
    public static void trackNanigansPurchase(final String s, final String s2, final String s3) {
        NanigansEventManager.getInstance().trackPurchase(Float.valueOf(s), s2, Double.valueOf(s3));
    }
    
    public static void onNewIntent(final Activity activity, final Intent intent) {
    }
    
    /**
     * The tracker is initialised only when every permission is already granted. onResume does not
     * initialise it later. Flurry is initialised here, ahead of onStartSession in onStart.
     */
    public static void onCreate(final Activity activity) {
        DebugUtil.LogWarn("CommonMarketSDKUtils", "onCreate");
        printKeyHash(activity);
        if (CommonUtils.isAllGranted()) {
            initMobileAppTrackerManager((Context)activity, CommonMarketSDKUtils.ADVERTISER_ID, CommonMarketSDKUtils.CONVERSION_KEY);
        }
        startNanigans(activity);
        UMConfigure.init((Context)activity, CommonMarketSDKUtils.UMENG_API_KEY, "GP", UMConfigure.DEVICE_TYPE_PHONE, null);
        FlurryAgent.init((Context)activity, CommonMarketSDKUtils.FLURRY_API_KEY);
        FlurryAgent.setReportLocation(true);
        FlurryAgent.setLogEnabled(true);
        final FlurryEvent flurryEvent = new FlurryEvent();
        flurryEvent.addEvent("UDID", DeviceInfo.getUDIDExt());
        flurryEvent.sendEvent("T0TonCreate");
        trackEvent("Launch");
    }
    
    public static void initMobileAppTrackerManager(final Context context, final String s, final String s2) {
        CommonMarketSDKUtils.sMobileAppTrackerManager.init(context, s, s2);
    }
    
    public static void onTrackerEventPurchase(final String s, final String s2, final double n, final int n2, final double n3, final String s3, final String s4) {
        CommonMarketSDKUtils.sMobileAppTrackerManager.purchase(s, s2, n, n2, n3, s3, s4);
    }
    
    public static void onTrackerEventAchievementUnlocked(final String s) {
        CommonMarketSDKUtils.sMobileAppTrackerManager.achievementUnlocked(s);
    }
    
    public static void onTrackerEventLevelAchieved(final int n) {
        CommonMarketSDKUtils.sMobileAppTrackerManager.levelAchieved(n);
    }
    
    public static void onTrackerEventSpentCredits(final int n) {
        CommonMarketSDKUtils.sMobileAppTrackerManager.spentCredits(n);
    }
    
    public static void onTrackerEventTutorialComplete() {
        CommonMarketSDKUtils.sMobileAppTrackerManager.tutorialComplete();
    }
    
    public static void onTrackerEventInvite() {
        CommonMarketSDKUtils.sMobileAppTrackerManager.invite();
    }
    
    public static void onTrackerEventRated(final double n) {
        CommonMarketSDKUtils.sMobileAppTrackerManager.rated(n);
    }
    
    public static void onTrackerEventShare() {
        CommonMarketSDKUtils.sMobileAppTrackerManager.share();
    }
    
    public static void onResume(final Activity activity) {
        DebugUtil.LogInfo("CommonMarketSDKUtils", "onResume");
        // When granted, this sends a re-engagement event. Otherwise permission is requested, but
        // only if no request has been made yet, so repeated resumes do not prompt again.
        if (CommonUtils.isAllGranted()) {
            CommonMarketSDKUtils.sMobileAppTrackerManager.reEngagement();
        }
        else if (!CommonUtils.isRequestPermission) {
            CommonUtils.grantPermission();
        }
        try {
            // Umeng receives the global game activity, not the activity argument. Exceptions are
            // logged so a lifecycle callback never fails.
            MobclickAgent.onResume((Context)GameActivity.gameActivity);
        }
        catch (Exception ex) {
            DebugUtil.LogException("CommonMarketSDKUtils", ex);
        }
    }
    
    public static void onStart(final Activity activity) {
        DebugUtil.LogInfo("CommonMarketSDKUtils", "onStart");
        try {
            FlurryAgent.onStartSession((Context)activity);
        }
        catch (Exception ex) {
            DebugUtil.LogException("CommonMarketSDKUtils", ex);
        }
    }
    
    public static void onPause(final Activity activity) {
        DebugUtil.LogInfo("CommonMarketSDKUtils", "onPause");
        try {
            MobclickAgent.onPause((Context)GameActivity.gameActivity);
        }
        catch (Exception ex) {
            DebugUtil.LogException("CommonMarketSDKUtils", ex);
        }
    }
    
    public static void onStop(final Activity activity) {
        DebugUtil.LogInfo("CommonMarketSDKUtils", "onStop");
        try {
            FlurryAgent.onEndSession((Context)activity);
        }
        catch (Exception ex) {
            DebugUtil.LogException("CommonMarketSDKUtils", ex);
        }
    }
    
    /**
     * Only logs. No SDK receives the event.
     */
    public static void trackEvent(final String s) {
        DebugUtil.LogInfo("CommonMarketSDKUtils", String.format("trackEvent %s", s));
        DebugUtil.LogDebug("CommonMarketSDKUtils", String.format("Track event, eventName: %s", s));
    }
    
    /**
     * Only logs. No purchase is reported to any SDK.
     */
    public static void trackPurchase(final String s, final float f, final String s2, final String s3) {
        DebugUtil.LogInfo("CommonMarketSDKUtils", "trackPurchase");
        DebugUtil.LogDebug("CommonMarketSDKUtils", String.format("Track purchase event, item: %s, price: %f", s, f));
    }
    
    public static void trackPurchaseWithOrderId(final String s, final String s2, final float n, final String s3) {
    }
    
    /**
     * Only Nanigans is torn down. Flurry and Umeng sessions end through onStop and onPause.
     */
    public static void purge(final Activity activity) {
        NanigansEventManager.getInstance().onDestroy();
    }
    
    /**
     * Returning false leaves the back press for the caller to handle.
     */
    public static boolean onBackPressed(final Activity activity) {
        return false;
    }
}
