/*
 * Static facade that game code calls to record analytics: user-profile setters fill a shared
 * user-info map, lifecycle hooks and update() drive session, background and scene-sampling events,
 * and track methods build parameter maps for standard events such as login, purchase and scene
 * statistics. Standard events go through trackStandardEvent, which sends each event to every
 * analytics the manager holds whose standard-event switch is on, after merging in per-event
 * identifiers, device fields and the user-info map. The public trackEvent overloads instead hand
 * the name and caller params straight to the manager. onCreate initializes the utilities and the
 * manager with the activity before sending the start-session event. onPause and onResume pair up
 * background and foreground events, and scenes live in a samples map that update() samples every
 * 300 frames.
 */
package com.minelor.platformsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.minelor.platformsdk.plugins.AdjustAttributionCallback;
import com.minelor.platformsdk.plugins.AdjustDeeplinkResponseCallback;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

@SuppressLint("UseValueOf")
public class EventTracker {
    private static final String TAG = "EventTracker";
    private static final String CLASS_NAME = "EventTracker";
    private static final String kUserID = "user_id";
    private static final String kIPAddress = "ip";
    private static final String kUserRegisterDate = "user_register_date";
    private static final String kUserName = "user_name";
    private static final String kUserLanguage = "user_language";
    private static final String kUserLevel = "user_level";
    private static final String kUserGender = "user_gender";
    private static final String kUserAge = "user_age";
    private static final String kServerID = "server_id";
    private static final String kServerSubID = "server_sub_id";
    private static final String kTwitterID = "twitter_id";
    private static final String kGooglePlusID = "googleplus_id";
    private static final String kQQID = "qq_id";
    private static final String kWeiboID = "weibo_id";
    private static final String kWeixinID = "weixin_id";
    private static final String kCustomerUID = "customer_uid";

    private static final String kUserAttribute1 = "user_attribute1";
    private static final String kUserAttribute2 = "user_attribute2";
    private static final String kUserAttribute3 = "user_attribute3";
    private static final String kUserAttribute4 = "user_attribute4";
    private static final String kUserAttribute5 = "user_attribute5";
    private static final String kVipLevel = "vip_level";
    /**
     * Generated once when the class loads, so every standard event sent during this process
     * carries the same session_id.
     */
    private static String sessionID = UUID.randomUUID().toString();
    /**
     * Sequence number stamped as event_sid; it starts at 0 and is post-incremented once for each
     * analytics that receives a standard event, not once per event.
     */
    private static volatile int eventSID = 0;
    /**
     * Set by onPause and never cleared; onResume only checks it for null, so the first resume
     * before any pause sends no foreground event, and every later resume does.
     */
    private static Date dateOfEnterBackground = null;
    /**
     * Seconds handed to each new Sample at scene begin; changing it affects only scenes begun
     * afterwards. Default 30, lower bound 10 enforced by setTrackInSceneInterval.
     */
    private static double inSceneInterval = 30.0;
    /**
     * Open scenes keyed by scene name; trackBeginScene adds an entry, trackEndScene invalidates
     * and removes it, and update() samples every entry.
     */
    private static HashMap<String, Sample> samples = new HashMap<String, Sample>();
    /**
     * Whitelist of parameter keys accepted by asTGTSParameters; keys such as event_step and
     * event_name are not in it and are dropped there.
     */
    private static HashSet<String> TGTSEventParameterKeySet = new HashSet<String>();
    /**
     * Single counter shared by update() and every Sample, so all open scenes read frame data from
     * the same source.
     */
    private static FrameRateCounter frameRateCounter = new FrameRateCounter();
    /**
     * Log levels 0 to 5, passed through setLogLevel and getLogLevel to the manager.
     */
    public static final int LogLevelNone = 0;
    public static final int LevelError = 1;
    public static final int LogLevelWarn = 2;
    public static final int LogLevelInfo = 3;
    public static final int LogLevelDebug = 4;
    public static final int LogLevelVerbose = 5;
    /**
     * Registration method names meant for trackRegistration and setRegister.
     */
    public static final String TGTSRegistrationMethodGameCenter = "GameCenter";
    public static final String TGTSRegistrationMethodGooglePlay = "GooglePlay";
    public static final String TGTSRegistrationMethodTwitter = "Twitter";
    public static final String TGTSRegistrationMethodQQ = "QQ";
    public static final String TGTSRegistrationMethodWeibo = "Weibo";
    public static final String TGTSRegistrationMethodWechat = "Wechat";
    public static final String TGTSRegistrationMethodMinelor = "Minelor";

    static {
        TGTSEventParameterKeySet.add("event_value");
        TGTSEventParameterKeySet.add("event_value1");
        TGTSEventParameterKeySet.add("event_value2");
        TGTSEventParameterKeySet.add("event_value3");
        TGTSEventParameterKeySet.add("event_value4");
        TGTSEventParameterKeySet.add("event_value5");
        TGTSEventParameterKeySet.add("event_value6");
        TGTSEventParameterKeySet.add("event_value7");
        TGTSEventParameterKeySet.add("event_value8");
        TGTSEventParameterKeySet.add("event_value9");
        TGTSEventParameterKeySet.add("event_value10");
        TGTSEventParameterKeySet.add("event_attribute");
        TGTSEventParameterKeySet.add("event_attribute1");
        TGTSEventParameterKeySet.add("event_attribute2");
        TGTSEventParameterKeySet.add("event_attribute3");
        TGTSEventParameterKeySet.add("event_attribute4");
        TGTSEventParameterKeySet.add("event_attribute5");
    }

    public static void setExistingUser(boolean isExistingUser)
    {
        AnalyticsManager.sharedInstance().setExistingUser(isExistingUser);
    }

    /**
     * The IP and the other setters that only call setObjectIntoUserInfo reach analytics solely as
     * fields merged into standard events; setUserID, setLevel, setGender, setAge and setServerID
     * also forward the value to the manager.
     */
    public static void setIPAddress(String ip){
        setObjectIntoUserInfo(kIPAddress, ip);
    }

    public static void setUserID(String userID) {
        setObjectIntoUserInfo(kUserID, userID);
        AnalyticsManager.sharedInstance().setUserID(userID);
    }
    public static void setUserRegisterDate(String registerDate) {
        setObjectIntoUserInfo(kUserRegisterDate, registerDate);
    }
    public static void setUserName(String userName) {
        setObjectIntoUserInfo(kUserName, userName);
    }
    public static void setUserLanguage(String userLanguage) {
        setObjectIntoUserInfo(kUserLanguage, userLanguage);
    }
    /**
     * The int is boxed into the map, so it can never be null and this setter cannot remove the
     * level key.
     */
    public static void setLevel(int userLevel) {
        setObjectIntoUserInfo(kUserLevel, userLevel);
        AnalyticsManager.sharedInstance().setLevel(userLevel);
    }
    public static void setGender(String gender) {
        setObjectIntoUserInfo(kUserGender, gender);
        AnalyticsManager.sharedInstance().setGender(gender);
    }
    public static void setAge(int age) {
        setObjectIntoUserInfo(kUserAge, age);
        AnalyticsManager.sharedInstance().setAge(age);
    }
    public static void setVipLevel(int vipLevel) {
        setObjectIntoUserInfo(kVipLevel, vipLevel);
    }
    public static void setServerID(String serverID) {
        setObjectIntoUserInfo(kServerID, serverID);
        AnalyticsManager.sharedInstance().setServerID(serverID);
    }
    public static void setServerSubID(String serverSubID) {
        setObjectIntoUserInfo(kServerSubID, serverSubID);
    }
    public static void setTwitterID(String twitterID) {
        setObjectIntoUserInfo(kTwitterID, twitterID);
    }
    public static void setGooglePlusID(String googlePlusID) {
        setObjectIntoUserInfo(kGooglePlusID, googlePlusID);
    }
    public static void setWeiboID(String weiboID) {
        setObjectIntoUserInfo(kWeiboID, weiboID);
    }
    public static void setWeixinID(String weixinID) {
        setObjectIntoUserInfo(kWeixinID,weixinID);
    }
    public static void setQQID(String qqID) {
        setObjectIntoUserInfo(kQQID,qqID);
    }
    public static void setUserAttribute1(String userAttribute1) {
        setObjectIntoUserInfo(kUserAttribute1, userAttribute1);
    }
    public static void setUserAttribute2(String userAttribute2) {
        setObjectIntoUserInfo(kUserAttribute2, userAttribute2);
    }
    public static void setUserAttribute3(String userAttribute3) {
        setObjectIntoUserInfo(kUserAttribute3, userAttribute3);
    }
    public static void setUserAttribute4(String userAttribute4) {
        setObjectIntoUserInfo(kUserAttribute4, userAttribute4);
    }
    public static void setUserAttribute5(String userAttribute5) {
        setObjectIntoUserInfo(kUserAttribute5, userAttribute5);
    }
    public static boolean isDebugMode() {
        return AnalyticsManager.sharedInstance().isDebugMode();
    }
    /**
     * Sets the flag in both the logger and the manager; isDebugMode and the debug_mode event field
     * read the manager's copy.
     */
    public static void setDebugMode(boolean isDebugMode) {
        AnalyticsLogger.setDebugMode(isDebugMode);
        AnalyticsManager.sharedInstance().setDebugMode(isDebugMode);
    }
    public static void setCurrency(String currency) {
        AnalyticsManager.sharedInstance().setCurrency(currency);
    }
    public static int getLogLevel() {
        return AnalyticsManager.sharedInstance().getLogLevel();
    }
    public static void setLogLevel(int logLevel) {
        AnalyticsManager.sharedInstance().setLogLevel(logLevel);
    }
    public static void setPushToken(String pushToken) {
        AnalyticsManager.sharedInstance().setPushToken(pushToken);
    }
    public static void setRegister(String registerMethod, boolean isRegisterSuccess) {
        AnalyticsManager.sharedInstance().setRegister(registerMethod, isRegisterSuccess);
    }
    public static String getUserRegisterDate() {
        // Both an absent key and an empty string give "", so callers never get null; the cast
        // holds because only setUserRegisterDate writes this key, always as a String.
        if (USER_INFO.get(kUserRegisterDate) == null || ((String)USER_INFO.get(kUserRegisterDate)).equals("")) {
            return "";
        }
        return (String)USER_INFO.get(kUserRegisterDate);
    }
    public static void onCreate(Activity activity) {
        // Utilities and manager are initialized with the activity before the start-session event,
        // so that event is sent to the analytics the manager holds at this point and carries
        // device fields read through AnalyticsUtils.
        AnalyticsUtils.sharedInstance().init(activity);
        AnalyticsManager.sharedInstance().onCreate(activity);
        AnalyticsLogger.ALog("*************** " + getPlatformName() + " " + getPlatformVersion() + " Started!!! ***************");
        trackStartSession();
    }

    public static void onResume() {
        // Skips the foreground event on the first resume after launch, when no pause has happened
        // yet.
        if (null != dateOfEnterBackground) {
            trackEnterForeground();
        }
        AnalyticsManager.sharedInstance().onResume();
    }

    public static void onPause() {
        // Only the presence of this timestamp is used, as the signal for onResume to send the
        // matching foreground event.
        dateOfEnterBackground = new Date();
        trackEnterBackground();
        AnalyticsManager.sharedInstance().onPause();
    }

    public static void onStart() {
        AnalyticsManager.sharedInstance().onStart();
    }

    public static void onStop() {
        AnalyticsManager.sharedInstance().onStop();
    }

    public static void onDestroy() {
        AnalyticsManager.sharedInstance().onDestroy();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        AnalyticsManager.sharedInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void update() {
        frameRateCounter.update();
        // Runs the sampling loop when the frame index is a multiple of 300, for example at 0, 300
        // and 600; between those frames only the counter advances.
        if (0 == frameRateCounter.getFrameIndex() % 300) {
            for (Map.Entry<String, Sample> item : samples.entrySet()) {
                item.getValue().takeSample();
            }
        }
    }
    /**
     * Events
     */
    public static void trackLogin(boolean success, String loginType) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("event_attribute", loginType);
        // A boolean is sent as 1 for success and 0 for failure.
        params.put("event_value", success ? 1 : 0);
        trackStandardEvent("_Login", params);
    }

    public static void trackRegistration(String registrationMethod) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("event_attribute", registrationMethod);
        trackStandardEvent("_Registration", params);
    }

    public static void trackAchievement(String achievement) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("event_attribute", achievement);
        trackStandardEvent("_Achievement", params);
    }

    /**
     * The loop string goes in event_attribute and the level number in event_value.
     */
    public static void trackAchievedLevel(String loop, int level) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("event_attribute", loop);
        params.put("event_value", level);
        trackStandardEvent("_AchievedLevel", params);
    }

    /**
     * Count goes in event_value and cost, a long, in event_value1; trackUseItem uses the same
     * layout under a different event name.
     */
    public static void trackBuyItem(String item, int num, long cost) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("event_attribute", item);
        params.put("event_value", num);
        params.put("event_value1", cost);
        trackStandardEvent("_BuyItem", params);
    }

    public static void trackUseItem(String item, int num, long cost) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("event_attribute", item);
        params.put("event_value", num);
        params.put("event_value1", cost);
        trackStandardEvent("_UseItem", params);
    }

    /**
     * Start time in milliseconds per timed-event name; a later begin with the same name overwrites
     * the earlier start.
     */
    private static HashMap<String, Long> _timedEventDates = new HashMap<>();

    public static void trackTimedEventBegin(String name) {
        AnalyticsLogger.DLog(String.format(Locale.ENGLISH, "Timed event \"%s\" begin at %s", name, new Date()));
        // Wall-clock milliseconds, so a change of system clock between begin and end changes the
        // measured duration.
        _timedEventDates.put(name, System.currentTimeMillis());
    }

    public static void trackTimedEventEnd(String name) {
        // The entry is not removed, so ending the same name again measures from the same start and
        // reports a longer duration.
        Long nBeginDate = _timedEventDates.get(name);
        if (null == nBeginDate) {
            AnalyticsLogger.ELog("trackTimedEventEnd failed! You need to invoke trackTimedEventBegin first!");
            return;
        }
        long duration = System.currentTimeMillis() - nBeginDate;
        HashMap<String, Object> params = new HashMap<>();
        // Duration is sent as a string in seconds with three decimals, for example a begin at 1000
        // ms and an end at 3500 ms gives 2500 ms and "2.500"; the event name is the timed event's
        // own name.
        params.put("event_value", String.format(Locale.ENGLISH, "%.3f", duration / 1000.0));
        trackStandardEvent(name, params);
    }

    /**
     * Switches to a new scene: it ends the open scene found in samples, then begins the new one.
     * Synchronized so two concurrent calls do not both end and begin scenes at once.
     */
    public synchronized static void trackEnterScene(String sceneName) {
        if (null == sceneName || sceneName.isEmpty()) {
            AnalyticsLogger.ELog("[" + CLASS_NAME + "] SceneName can not be null or empty");
            return;
        }

        String lastSceneName = "";
        // Only the first entry the iterator yields is used as the current scene; HashMap order is
        // unspecified, so if several scenes were opened with trackBeginScene, which one is
        // compared and ended does not follow call order.
        Iterator<Map.Entry<String, Sample>> it = samples.entrySet().iterator();
        if (it.hasNext()) {
            lastSceneName = it.next().getKey();
        }
        // Entering the scene that is already current does nothing, so its sample and timing keep
        // running.
        if (lastSceneName.equals(sceneName)) {
            AnalyticsLogger.ILog("[" + CLASS_NAME + "] Scene(" + lastSceneName + ") is already began, use different sceneName to begin a new scene");
            return;
        }

        // An empty name means no scene was open, so there is nothing to end before beginning.
        if (!lastSceneName.isEmpty()) {
            trackEndScene(lastSceneName);
        }
        trackBeginScene(sceneName);
    }
    public static void trackBeginScene(String sceneName) {
        // A scene name may be open only once; a second begin leaves the existing sample untouched.
        Sample sample = samples.get(sceneName);
        if (null != sample) {
            AnalyticsLogger.ILog("[" + CLASS_NAME + "] Scene(" + sceneName + ") is already began, use 'endScene' to close current scene.");
            return;
        }

        //Track event
        HashMap<String, Object> params = new HashMap<>();
        params.put("event_attribute", sceneName);
        params.put("event_step", "_begin");
        // Each scene event records the app's current memory use in MB in event_value.
        params.put("event_value", AnalyticsUtils.getRunningAppMemoryMB());

        // The sample is created only if at least one analytics accepted the begin event; otherwise
        // no scene is opened, and later in-scene or end calls log that the scene cannot be found.
        if (trackStandardEvent("_SceneStat", params)) {
            sample = new Sample(sceneName, inSceneInterval, frameRateCounter);
            samples.put(sceneName, sample);

            AnalyticsLogger.ILog("[" + CLASS_NAME + "] trackBeginScene(" + sceneName + ")");
        }
    }

    public static void trackInScene(String sceneName) {
        AnalyticsLogger.ILog("[" + CLASS_NAME + "] trackInScene(" + sceneName + ")");
        Sample sample = samples.get(sceneName);
        // A scene that was never begun, or has just ended while its timer fired, has no sample.
        if (null == sample) {
            AnalyticsLogger.ILog("[" + CLASS_NAME + "] Can't find Scene(" + sceneName + "), Invoke 'beginScene' first to begin a scene");
            return;
        }
        // Sampling before reading the figures makes the reported frames, duration and FPS range
        // include frames up to this call.
        sample.takeSample();

        //Track event
        HashMap<String, Object> params = new HashMap<>();
        params.put("event_attribute", sceneName);
        params.put("event_step", "_in");
        params.put("event_value", AnalyticsUtils.getRunningAppMemoryMB());
        // Frame count, duration and min and max FPS fill event_value1 to event_value4, the same
        // layout the end event uses.
        params.put("event_value1", sample.getTotalFrames());
        params.put("event_value2", sample.getDuration());
        params.put("event_value3", sample.getMinFPS());
        params.put("event_value4", sample.getMaxFPS());
        trackStandardEvent("_SceneStat", params);
    }

    public static void trackEndScene(String sceneName) {
        Sample sample = samples.get(sceneName);
        if (null != sample) {
            // A final sample folds in frames since the last periodic sample before the closing
            // figures are read.
            sample.takeSample();
            AnalyticsLogger.ILog("[" + CLASS_NAME + "] trackEndScene(" + sceneName + ")");
            //Track event
            HashMap<String, Object> params = new HashMap<>();
            params.put("event_attribute", sceneName);
            params.put("event_step", "_end");
            params.put("event_value", AnalyticsUtils.getRunningAppMemoryMB());
            params.put("event_value1", sample.getTotalFrames());
            params.put("event_value2", sample.getDuration());
            params.put("event_value3", sample.getMinFPS());
            params.put("event_value4", sample.getMaxFPS());
            trackStandardEvent("_SceneStat", params);

            // Invalidate before removing so the sample is shut down before it leaves the map;
            // after removal, update() no longer samples it and in-scene calls find no scene.
            sample.invalidate();
            samples.remove(sceneName);
        } else {
            AnalyticsLogger.ILog("[" + CLASS_NAME + "] Can't find Scene(" + sceneName + "), Invoke 'beginScene' first to begin a scene");
        }
    }

    public static void setTrackInSceneInterval(double interval) {
        // Values below 10 are raised to 10 with a warning, for example 5.0 becomes 10.0, while
        // 30.0 is kept as given.
        if (interval < 10.0) {
            AnalyticsLogger.WLog("[" + CLASS_NAME + "] interval must bigger than 10.0, use 10.0 instead of " + interval);
        }
        inSceneInterval = Math.max(interval, 10.0);
    }

    @SuppressLint("UseValueOf")
    public static void trackBeginPay(String orderID, String itemName, double amount, int itemCount) {


        Log.d("EventTracker", "trackBeginPay: begin pay");
        AnalyticsLogger.ILog("[" + CLASS_NAME + "] trackBeginPay(" + orderID + "," + itemName + "," + amount + "," + itemCount + ")");

        //Track event
        HashMap<String, Object> params = new HashMap<>();
        // Purchase events share one name and differ by event_step: _begin, _cancel, _endstore and
        // _end; the order ID is always event_attribute.
        params.put("event_step", "_begin");
        params.put("event_attribute", orderID);

        // A null item name leaves event_attribute1 out of the event instead of sending null.
        if (itemName != null) {
            params.put("event_attribute1", itemName);
        }

        // Currency is read from the manager at call time, so setCurrency must be called beforehand
        // for it to appear.
        params.put("event_attribute2", AnalyticsManager.sharedInstance().getCurrency());

        params.put("event_value", amount);
        params.put("event_value1", itemCount);
        trackStandardEvent("_Purchase", params);

    }

    public static void trackCancelPay(String orderID, String itemName, double amount, int itemCount) {
        AnalyticsLogger.ILog("[" + CLASS_NAME + "] trackCancelPay(" + orderID + "," + itemName + "," + amount + "," + itemCount + ")");

        //Track event
        HashMap<String, Object> params = new HashMap<>();
        params.put("event_step", "_cancel");
        params.put("event_attribute", orderID);

        if (itemName != null) {
            params.put("event_attribute1", itemName);
        }

        params.put("event_attribute2", AnalyticsManager.sharedInstance().getCurrency());

        params.put("event_value", amount);
        params.put("event_value1", itemCount);
        trackStandardEvent("_Purchase", params);

    }

    public static void trackEndPayStore(String orderID, String itemName, double amount,
                                        int itemCount, String receipt, boolean success) {

        AnalyticsLogger.ILog(
            "[" + CLASS_NAME + "] trackEndPayStore(" + orderID + "," + itemName + "," +
                amount + "," + itemCount + "," + success + ")");

        //Track event
        HashMap<String, Object> params = new HashMap<>();
        // Store-side end of a purchase: it records the success flag and receipt like trackEndPay
        // but does not report the purchase to the manager.
        params.put("event_step", "_endstore");
        params.put("event_attribute", orderID);

        if (itemName != null) {
            params.put("event_attribute1", itemName);
        }

        params.put("event_attribute2", AnalyticsManager.sharedInstance().getCurrency());

        // A null receipt omits event_attribute3; unlike trackEndPay, no substitute value is made.
        if (receipt != null) {
            params.put("event_attribute3", receipt);
        }

        params.put("event_value", amount);
        params.put("event_value1", itemCount);
        // Success is sent as 1 or 0 in event_value2.
        params.put("event_value2", success ? 1 : 0);
        trackStandardEvent("_Purchase", params);

    }

    public static void trackEndPay(String orderID, String itemName, double amount,
                                   int itemCount, String receipt, boolean success) {

        AnalyticsLogger.ILog(
            "[" + CLASS_NAME + "] trackEndPay(" + orderID + "," + itemName + "," +
                amount + "," + itemCount + "," + success + ")");

        //Track event
        HashMap<String, Object> params = new HashMap<>();
        params.put("event_step", "_end");
        params.put("event_attribute", orderID);

        if (itemName != null) {
            params.put("event_attribute1", itemName);
        }

        params.put("event_attribute2", AnalyticsManager.sharedInstance().getCurrency());

        // Without a receipt, the current time stands in for it
        if (receipt == null || receipt.isEmpty()) {
            receipt = String.valueOf(System.currentTimeMillis());
        }
        // The same receipt value, substituted or not, is sent in the event and passed to
        // trackPurchase below.
        params.put("event_attribute3", receipt);

        params.put("event_value", amount);
        params.put("event_value1", itemCount);
        params.put("event_value2", success ? 1 : 0);
        trackStandardEvent("_Purchase", params);

        // Only successful payments are reported as purchases to the manager; failures produce just
        // the _Purchase event.
        if (success) {
            // The item name serves as the product ID, falling back to the order ID when no item
            // name was given.
            String productID = null != itemName ? itemName : orderID;
            AnalyticsManager.sharedInstance().trackPurchase(orderID, productID, amount, itemCount, receipt);
        }
    }

    private static void trackStartSession() {
        AnalyticsLogger.ILog("[" + CLASS_NAME + "] trackStartSession()");
        //Track event
        HashMap<String, Object> params = getDeviceInformations();
        trackStandardEvent("_StartSession", params);
    }

    private static void trackEnterBackground() {
        AnalyticsLogger.ILog("[" + CLASS_NAME + "] trackEnterBackground()");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("event_step", "_begin");
        trackStandardEvent("_Activity", params);
    }

    private static void trackEnterForeground() {
        AnalyticsLogger.ILog("[" + CLASS_NAME + "] trackEnterForeground()");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("event_step", "_end");
        trackStandardEvent("_Activity", params);
    }

    /**
     * Returns true when at least one analytics received the event; with none enabled, or none
     * registered, it returns false and trackBeginScene opens no scene.
     */
    private static boolean trackStandardEvent(String eventName, HashMap<String, Object> params) {
        boolean bTracked = false;
        for (Map.Entry<String, Analytics> item : AnalyticsManager.sharedInstance().getAllAnalytics().entrySet()) {
            Analytics analytics = item.getValue();

            //Check track switcher
            if (!analytics.isTrackStandardEventEnabled()) {
                AnalyticsLogger.VLog(analytics.getName() + " disabled tracking standard event!");
                continue;
            }

            // Params are rebuilt for each analytics, so each gets its own event_id and event_sid;
            // with two enabled analytics one event uses two sequence numbers, for example 7 and 8.
            analytics.trackEvent(eventName, getActualParams(eventName, params));
            bTracked = true;
        }
        return bTracked;
    }

    private static HashMap<String, Object> getActualParams(String eventName, HashMap<String, Object> params) {
        HashMap<String, Object> realParams = new HashMap<>();
        if (params != null) {
            // Caller params go in first, so the event_name and event-information keys put
            // afterwards overwrite any caller key of the same name.
            realParams.putAll(params);
        }

        realParams.put("event_name", eventName);
        // User-info fields come in through this merge as well, since getEventInformations adds
        // them last.
        realParams.putAll(getEventInformations());
        return realParams;
    }

    public static void trackEvent(String eventName) {
        // Unlike the standard events, these overloads add no session, device or user fields here
        // and pass the name and params to the manager as given.
        AnalyticsLogger.ILog("[" + CLASS_NAME + "][trackEvent]eventName : " + eventName);
        AnalyticsManager.sharedInstance().trackEvent(eventName);
    }

    public static void trackEvent(String eventName, HashMap<String, Object> params) {

        AnalyticsLogger.ILog("[" + CLASS_NAME + "][trackEvent]eventName : " + eventName + " with params" + params);

        // Names with the kinesis_ prefix are routed to the manager's custom-event path and all
        // others to its regular trackEvent; eventName must be non-null because startsWith is
        // called on it.
        if (eventName.startsWith("kinesis_")) {
            AnalyticsManager.sharedInstance().trackCustomEvent(eventName, params);
        } else {
            AnalyticsManager.sharedInstance().trackEvent(eventName, params);
        }
    }

    public static void trackEvent(String eventName, HashMap<String, Object> params, double value) {
        AnalyticsManager.sharedInstance().trackEvent(eventName, params, value);
    }

    /**
     * Returns a new map holding only the whitelisted keys of params, logging each dropped key;
     * params must be non-null since its entries are iterated.
     */
    private static HashMap<String, Object> asTGTSParameters(HashMap<String, Object> params) {
        HashMap<String, Object> tgtsParams = new HashMap<>();
        for (Map.Entry<String, Object> item : params.entrySet()) {
            String key = item.getKey();
            Object value = item.getValue();
            if (TGTSEventParameterKeySet.contains(key)) {
                tgtsParams.put(key, value);
            } else {
                AnalyticsLogger.DLog("Can't support parameter (" + key + ":" + value + ")");
            }
        }
        return tgtsParams;
    }

    /**
     * Profile fields shared by every standard event; filled and cleared only through
     * setObjectIntoUserInfo.
     */
    private static HashMap<String, Object> USER_INFO = new HashMap<String, Object>();

    private static void setObjectIntoUserInfo(String key, Object value) {
        // Passing null clears a field, so a setter called with null stops that key from being
        // sent.
        if (null == value) {
            USER_INFO.remove(key);
        } else {
            USER_INFO.put(key, value);
        }
    }

    private static HashMap<String, Object> getEventInformations() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("event_id", UUID.randomUUID().toString());
        params.put("install_id", AnalyticsUtils.getUDID());
        params.put("session_id", sessionID);
        // Post-increment: the first event gets 0, the next 1, and so on.
        params.put("event_sid", eventSID++);
        params.put("event_occur_time", AnalyticsUtils.getCurrentDate());
        params.put("event_type", "_event");
        // app_state and device_state in the device information are both taken from the same root
        // check, as 1 or 0.
        params.put("app_state", AnalyticsUtils.isRoot() ? 1 : 0);
        params.put("market_type", AnalyticsUtils.getMarketType());
        params.put("android_id", AnalyticsUtils.getAndroidId());
        params.put("imei" , getCustomerUID());
        params.put("mac", AnalyticsUtils.getMacAddress());
        params.put("google_aid", AnalyticsUtils.getGoogleAid());
        params.put("network_type", AnalyticsUtils.getNetworkType());

        // Debug state is sent as the string _debug or _release, not as a boolean.
        params.put("debug_mode", AnalyticsManager.sharedInstance().isDebugMode() ? "_debug" : "_release");
        params.put("sdk_name", getPlatformName());
        params.put("sdk_version", getPlatformVersion());
        params.put("integrated_sdk", AnalyticsManager.sharedInstance().getSupportedAnalyticsVersion());

        // User info is put last, so its keys take precedence over the fields above.
        params.putAll(USER_INFO);
        return params;
    }

    /**
     * Public because callers can read the same device snapshot; inside this class it serves only
     * as the start-session parameters.
     */
    public static HashMap<String, Object> getDeviceInformations() {
        HashMap<String, Object> params = new HashMap<>();

        params.put("build_device", android.os.Build.DEVICE); //device type name
        params.put("build_manufacturer", android.os.Build.MANUFACTURER); //device manufacturer name
        params.put("build_model", android.os.Build.MODEL); //device model name
        params.put("build_product", android.os.Build.PRODUCT); //product name
        params.put("build_brand", android.os.Build.BRAND); //product brand name

        params.put("cpu_vendor", AnalyticsUtils.getCpuVendor()); //cpu manufacturer
        params.put("cpu_model", AnalyticsUtils.getCpuModelName());
        params.put("cpu_processor_count", AnalyticsUtils.getCpuProcessorCount());
        params.put("cpu_freq", AnalyticsUtils.getCpuMaxFreq()); //maxim frequency
        params.put("cpu_arch", AnalyticsUtils.getCpuArchitecture());
        params.put("gpu_vender", AnalyticsUtils.getGpuVendor());
        params.put("gpu_model", AnalyticsUtils.getGpuModel());
        params.put("screen_width", AnalyticsUtils.getScreenWidth());
        params.put("screen_height", AnalyticsUtils.getScreenHeight());
        params.put("ram_size", AnalyticsUtils.getTotalMemoryMB());
        params.put("rom_size", AnalyticsUtils.getTotalSpaceMB());
        params.put("os_version", AnalyticsUtils.getOsVersion());
        params.put("device_state", AnalyticsUtils.isRoot() ? 1 : 0);
        params.put("device_attribute", AnalyticsUtils.getDeviceSerial());
        params.put("app_size", AnalyticsUtils.getPackageSize());
        return params;
    }

    /**
     * Name and version are fixed strings, used in the start log line and as sdk_name and
     * sdk_version on every standard event.
     */
    public static String getPlatformName() {
        return "TGTS";
    }

    public static String getPlatformVersion() {
        return "1.1.1(1716:1721)";
    }

    /**
     * Both this and the customer UID methods pass "" as the manager's first argument.
     */
    public static String getUID() {
        return AnalyticsManager.sharedInstance().getUID("");
    }

    public static String getHWOAID() {
        return AnalyticsUtils.getHWOAID();
    }

    public static void setCustomerUID(String customerUID) {
        AnalyticsManager.sharedInstance().setCustomerUID("", customerUID);
    }

    /**
     * Also read for each standard event, where its value is sent under the imei key.
     */
    public static String getCustomerUID() {
        return AnalyticsManager.sharedInstance().getCustomerUID("");
    }

    public static void setAndroidImeiData(String imei) {
        AnalyticsManager.sharedInstance().setAndroidImeiData(imei);
    }

    public static void setAndroidIDData(String aid) {
        AnalyticsManager.sharedInstance().setAndroidIDData(aid);
    }

    public static void setUserProperty(String name, String value) {
        AnalyticsManager.sharedInstance().setUserProperty(name, value);
    }

    public static void setProductEnv(String env) {
        AnalyticsManager.sharedInstance().setProductEnv(env);
    }

    public static void setAdjustAttributionCallback(AdjustAttributionCallback callback)
    {
        AnalyticsManager.sharedInstance().setAdjustAttributionCallback(callback);
    }

    public static void setAdjustDeeplinkResponseCallback(AdjustDeeplinkResponseCallback callback)
    {
        AnalyticsManager.sharedInstance().setAdjustDeeplinkResponseCallback(callback);
    }

}
