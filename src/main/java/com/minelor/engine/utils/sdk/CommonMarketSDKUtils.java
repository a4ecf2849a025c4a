/*
 * Forwards the activity lifecycle and game tracking calls to several analytics SDKs from static
 * methods. onCreate logs the signing key hashes, initializes the tracker manager when permissions
 * are granted, then starts Nanigans, Umeng and Flurry and sends a launch event. onStart and onStop
 * open and close Flurry sessions, while onResume and onPause drive Umeng and re-engagement. The
 * key fields are read at the moment onCreate runs, so they have to be assigned before it to take
 * effect. The onTracker methods delegate one to one to the shared MobileAppTrackerManager.
 */
package com.minelor.engine.utils.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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

public class CommonMarketSDKUtils
{
    private static final String TAG = "CommonMarketSDKUtils";
    /**
     * Public, mutable keys that default to empty strings. onCreate passes the current values to
     * the SDK init calls.
     */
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
    /**
     * Fetched once in the static initializer. It is configured only through
     * initMobileAppTrackerManager.
     */
    private static MobileAppTrackerManager sMobileAppTrackerManager;
    /**
     * Both constants are passed to Nanigans in startNanigans.
     */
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
        CommonMarketSDKUtils.sMobileAppTrackerManager = MobileAppTrackerManager.getInstance();
    }
    
    /**
     * Only logs the hashes. Nothing is returned or stored.
     */
    private static void printKeyHash(final Activity activity) {
        try {
            // Each signing certificate is SHA-hashed and Base64-encoded with default flags, which
            // append a newline. Any failure is logged and ignored.
            final Signature[] signatures = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            for (final Signature signature : signatures) {
                final MessageDigest digest = MessageDigest.getInstance("SHA");
                digest.update(signature.toByteArray());
                DebugUtil.LogInfo(TAG, "KeyHash for facebook: " + Base64.encodeToString(digest.digest(), Base64.DEFAULT));
            }
        }
        catch (Exception ex) {
            DebugUtil.LogException(TAG, ex);
        }
    }
    
    private static void startNanigans(final Activity activity) {
        NanigansEventManager.getInstance().onApplicationCreate(activity.getApplicationContext(), FB_APP_ID, NAN_APP_ID);
    }
    
    public static void trackNanigansSetUserId(final String userId) {
        NanigansEventManager.getInstance().setUserId(userId);
    }
    
    /**
     * amount and quantity are parsed as Float and Double. Non-numeric text throws
     * NumberFormatException and null throws, so neither is caught here.
     */
    public static void trackNanigansPurchase(final String amount, final String sku, final String quantity) {
        NanigansEventManager.getInstance().trackPurchase(Float.valueOf(amount), sku, Double.valueOf(quantity));
    }
    
    public static void onNewIntent(final Activity activity, final Intent intent) {
    }
    
    /**
     * The tracker is initialized only if every permission is already granted. When they are not,
     * onResume asks for them.
     */
    public static void onCreate(final Activity activity) {
        DebugUtil.LogWarn(TAG, "onCreate");
        printKeyHash(activity);
        if (CommonUtils.isAllGranted()) {
            initMobileAppTrackerManager(activity, CommonMarketSDKUtils.ADVERTISER_ID, CommonMarketSDKUtils.CONVERSION_KEY);
        }
        startNanigans(activity);
        // Umeng is initialized with the channel "GP", the phone device type and a null push
        // secret.
        UMConfigure.init(activity, CommonMarketSDKUtils.UMENG_API_KEY, "GP", UMConfigure.DEVICE_TYPE_PHONE, null);
        FlurryAgent.init(activity, CommonMarketSDKUtils.FLURRY_API_KEY);
        FlurryAgent.setReportLocation(true);
        FlurryAgent.setLogEnabled(true);
        final FlurryEvent flurryEvent = new FlurryEvent();
        // Sends one Flurry event named T0TonCreate, carrying the device UDID under the key "UDID".
        flurryEvent.addEvent("UDID", DeviceInfo.getUDIDExt());
        flurryEvent.sendEvent("T0TonCreate");
        trackEvent("Launch");
    }
    
    public static void initMobileAppTrackerManager(final Context context, final String advertiserId, final String conversionKey) {
        CommonMarketSDKUtils.sMobileAppTrackerManager.init(context, advertiserId, conversionKey);
    }
    
    public static void onTrackerEventPurchase(final String sku, final String itemName, final double value, final int quantity, final double revenue, final String currency, final String orderId) {
        CommonMarketSDKUtils.sMobileAppTrackerManager.purchase(sku, itemName, value, quantity, revenue, currency, orderId);
    }
    
    public static void onTrackerEventAchievementUnlocked(final String achievement) {
        CommonMarketSDKUtils.sMobileAppTrackerManager.achievementUnlocked(achievement);
    }
    
    public static void onTrackerEventLevelAchieved(final int level) {
        CommonMarketSDKUtils.sMobileAppTrackerManager.levelAchieved(level);
    }
    
    public static void onTrackerEventSpentCredits(final int credit) {
        CommonMarketSDKUtils.sMobileAppTrackerManager.spentCredits(credit);
    }
    
    public static void onTrackerEventTutorialComplete() {
        CommonMarketSDKUtils.sMobileAppTrackerManager.tutorialComplete();
    }
    
    public static void onTrackerEventInvite() {
        CommonMarketSDKUtils.sMobileAppTrackerManager.invite();
    }
    
    public static void onTrackerEventRated(final double rating) {
        CommonMarketSDKUtils.sMobileAppTrackerManager.rated(rating);
    }
    
    public static void onTrackerEventShare() {
        CommonMarketSDKUtils.sMobileAppTrackerManager.share();
    }
    
    public static void onResume(final Activity activity) {
        DebugUtil.LogInfo(TAG, "onResume");
        // Re-engagement is reported only when permissions are granted. Otherwise the permission
        // request is made once, while isRequestPermission is still false.
        if (CommonUtils.isAllGranted()) {
            CommonMarketSDKUtils.sMobileAppTrackerManager.reEngagement();
        }
        else if (!CommonUtils.isRequestPermission) {
            CommonUtils.grantPermission();
        }
        try {
            // Uses the global GameActivity rather than the activity argument. Exceptions are
            // logged so the resume is not interrupted.
            MobclickAgent.onResume(GameActivity.gameActivity);
        }
        catch (Exception ex) {
            DebugUtil.LogException(TAG, ex);
        }
    }
    
    public static void onStart(final Activity activity) {
        DebugUtil.LogInfo(TAG, "onStart");
        try {
            // Paired with onEndSession in onStop.
            FlurryAgent.onStartSession(activity);
        }
        catch (Exception ex) {
            DebugUtil.LogException(TAG, ex);
        }
    }
    
    public static void onPause(final Activity activity) {
        DebugUtil.LogInfo(TAG, "onPause");
        try {
            MobclickAgent.onPause(GameActivity.gameActivity);
        }
        catch (Exception ex) {
            DebugUtil.LogException(TAG, ex);
        }
    }
    
    public static void onStop(final Activity activity) {
        DebugUtil.LogInfo(TAG, "onStop");
        try {
            FlurryAgent.onEndSession(activity);
        }
        catch (Exception ex) {
            DebugUtil.LogException(TAG, ex);
        }
    }
    
    /**
     * Writes the name to the info and debug logs only. No SDK is called.
     */
    public static void trackEvent(final String eventName) {
        DebugUtil.LogInfo(TAG, String.format("trackEvent %s", eventName));
        DebugUtil.LogDebug(TAG, String.format("Track event, eventName: %s", eventName));
    }
    
    /**
     * Only the item and price are logged. The %f format prints six decimals, so a price of 0.99
     * appears as 0.990000.
     */
    public static void trackPurchase(final String s, final float f, final String s2, final String s3) {
        DebugUtil.LogInfo(TAG, "trackPurchase");
        DebugUtil.LogDebug(TAG, String.format("Track purchase event, item: %s, price: %f", s, f));
    }
    
    public static void trackPurchaseWithOrderId(final String s, final String s2, final float n, final String s3) {
    }
    
    /**
     * Only Nanigans is shut down here.
     */
    public static void purge(final Activity activity) {
        NanigansEventManager.getInstance().onDestroy();
    }
    
    /**
     * Always returns false, reporting that the back press was not handled here.
     */
    public static boolean onBackPressed(final Activity activity) {
        return false;
    }
}
