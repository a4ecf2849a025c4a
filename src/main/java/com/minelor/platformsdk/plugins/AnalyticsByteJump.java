/*
 * Sends game analytics to AppLog: onCreate reads the app ID, app name, channel and HeartPlay flag
 * from the plugin's info, checks them and initialises the SDK. Each trackEvent overload funnels
 * into the three-argument one, which maps reserved event names to GameReportHelper calls and sends
 * any other name as a custom event with its values as JSON. Purchases take two steps: "_begin"
 * goes through sendCheckOut and "_end" through the purchase report. setCustomerUID sets the AppLog
 * user ID that the one-second delayed log after onCreate prints.
 */
package com.minelor.platformsdk.plugins;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.minelor.platformsdk.Analytics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsByteJump extends Analytics {
    private static String TAG = "AnalyticsByteJump";

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        Log.i(TAG, "onCreate");

        // optString yields an empty string for a missing key, so the length check is what falls
        // back to getChannel().
        String channel = getInfo().optString("ChannelID");
        if( channel == null || channel.length() == 0 ) {
            channel = getChannel();
        }
        String appId    = getInfo().optString("AppID");
        String appName  = getInfo().optString("AppName");
        String heartPlay = getInfo().optString("HeartPlay");

        // Stays false unless HeartPlay is "true" in any letter case; for example "yes" or a
        // missing key leaves it false.
        Boolean isHeartPlay = false;
        // Each missing setting logs and returns before AppLog is touched, so the delayed ID log
        // below is not scheduled either.
        if( channel == null || channel.length() == 0 ) {
            Log.i(TAG, "channel is empty");
            return;
        }
        if( appId == null || appId.length() == 0 ) {
            Log.i(TAG, "app id is empty");
            return;
        }
        if( appName == null || appName.length() == 0 ) {
            Log.i(TAG, "app name is empty");
            return;
        }
        if( heartPlay != null ) {
            try {
                isHeartPlay = Boolean.parseBoolean(heartPlay);
            } catch (Exception e) {
                e.printStackTrace();
                Log.i(TAG, "heartPlay is error");
            }
        }
        // The activity is checked only here, after the settings; AppLog receives its application
        // context.
        if( activity == null ) {
            Log.i(TAG, "activity context is null");
            return;
        }
        Log.i(TAG, "try to initialize");

        // An init failure is caught and logged, and execution carries on, so the delayed ID log is
        // still scheduled whether or not init succeeded.
        try {
            InitConfig initConfig = new InitConfig(appId, channel);
            initConfig.setAppName(appName);
            initConfig.setUriConfig(0);
            initConfig.setEnablePlay(isHeartPlay);

            // SDK logging follows the base class's isDebugMode().
            AppLog.setEnableLog(isDebugMode());
            AppLog.init(activity.getApplicationContext(), initConfig);

            Log.i(TAG, "initialize byte jump success");
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "initialize byte jump exception");
        }

        // delay 1s
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread one second after onCreate and only logs the AppLog
                // unique ID.
                Log.i(TAG, "bytejump device id = " + AppLog.getUserUniqueID());
            }
        }, 1000);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
    }

    @Override
    public void setCustomerUID(final String appId, final String accountId) {
        Log.i(TAG, "setCustomerUID: " + accountId);
        // The account ID becomes the AppLog unique ID that the delayed log in onCreate prints.
        AppLog.setUserUniqueID(accountId);
    }

    @Override
    public void trackEvent(String eventName) {
        trackEvent(eventName, null, 0.0);
    }

    @Override
    public void trackEvent(String eventName, HashMap<String, Object> eventValues) {
        // The two-argument path reports tutorial completion directly, with the same quest values
        // as sendCompleteFTE, and never enters the switch for this name.
        if( eventName.equals("tgts_track_tutorial_completion") ) {
            Log.i(TAG, "tgts_track_tutorial_completion");
            GameReportHelper.onEventQuest("tgts_track_tutorial_completion", "tgts_track_tutorial", "tgts_track_tutorial_completion",1, true, "tgts_track_tutorial_completion");
        } else {
            trackEvent(eventName, eventValues, 0.0);
        }
    }

    @Override
    public void trackEvent(String eventName, HashMap<String, Object> eventValues, double eventValue) {
        Log.i(TAG, "event: " + eventName);
        if( eventName == null || eventName.length() == 0 ) {
            return;
        }

        // Reserved names starting with "_", the two tutorial names and "open_pack" get dedicated
        // reports; every other name goes to sendCustomEvent.
        switch (eventName) {
            case "_Registration":
                sendRegistration(eventValues);
                break;
            case "_Login":
                sendLogin(eventValues);
                break;
            case "tgts_track_tutorial_completion":
                sendCompleteFTE(eventValues);
                break;
            case "fb_mobile_tutorial_completion":
                sendCompleteFTE(eventValues);
                break;
            case "_UpdateLevel":
                sendUpdateLevel(eventValues);
                break;
            case "_Purchase":
                sendPurchase(eventValues);
                break;
            case "open_pack":
                sendViewContent(eventValues);
                break;
            case "_BindAccount":
                sendBindAccount(eventValues);
                break;
            default:
                sendCustomEvent(eventName, eventValues);
                break;
        }
    }

    private void sendRegistration(HashMap<String, Object> params) {
        Log.i(TAG, "sendRegistration");

        // A null map (the one-argument trackEvent) reports the registration without its way. This
        // has no try block, so a value that is not a String throws to the caller.
        String registerWay = params == null ? null : (String)params.get("event_attribute");
        GameReportHelper.onEventRegister(registerWay, true);
    }

    private void sendLogin(HashMap<String, Object> params) {
        Log.i(TAG, "sendLogin");

        // A null map, as sent by the one-argument trackEvent, reports the login without its way.
        String loginWay     = params == null ? null : (String)params.get("event_attribute");
        // event_value must be an Integer. A value of 1 marks the login as authenticated, and a
        // null map or a missing key reports it as not authenticated.
        Integer authFlag    = params == null ? null : (Integer)params.get("event_value");

        GameReportHelper.onEventLogin(loginWay, authFlag != null && authFlag == 1);
    }

    private void sendUpdateLevel(HashMap<String, Object> params) {
        Log.i(TAG, "sendUpdateLevel");

        try {
            // event_value must be a String of digits here, e.g. "12" gives level 12. An Integer
            // throws ClassCastException and "abc" throws NumberFormatException; both land in the
            // catch, as does a null map.
            String updateLevel  = (String)params.get("event_value");
            if( updateLevel != null && updateLevel.length() > 0 ) {
                GameReportHelper.onEventUpdateLevel(Integer.parseInt(updateLevel));
            } else {
                Log.i(TAG, "update level value is empty");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendPurchase(HashMap<String, Object> params) {
        Log.i(TAG, "sendPurchase");

        String eventStep;

        try {
            eventStep = (String)params.get("event_step");
            // Only step "_end" is reported here. Any other step, including a missing one, goes to
            // sendCheckOut, which reports only "_begin", so other steps send nothing.
            if (eventStep == null || !eventStep.equals("_end")) {
                sendCheckOut(params);
                return;
            }
            String currencyType = (String)params.get("event_attribute");
            String contentName  = (String)params.get("event_attribute1");
            String contentId    = (String)params.get("event_attribute2");

            // The types must match exactly: price a Double, quantity and success flag Integers. A
            // wrong type or a missing key throws into the outer catch and nothing is sent; success
            // is true only for 1.
            double price        = (Double)params.get("event_value");
            int    quantity     = (Integer)params.get("event_value1");
            boolean isSuccess   = ((Integer)params.get("event_value2")) == 1;

            double total = price * quantity;
            try {
                // The total is rounded up to whole units, e.g. 4.99 × 2 = 9.98 gives 10.
                int pay = (int)Math.ceil(total);
                GameReportHelper.onEventPurchase(null, contentName, currencyType, quantity, null, contentId, isSuccess, pay);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendBindAccount(HashMap<String, Object> params) {
        Log.i(TAG, "sendBindAccount");

        try {
            String bindType = (String) params.get("event_attribute");
            // event_value must be an Integer and 1 means the bind succeeded; a missing value
            // throws on unboxing and is caught, so nothing is reported.
            int result      = (Integer)params.get("event_value");

            GameReportHelper.onEventAccessAccount(bindType, result == 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendCompleteFTE(HashMap<String, Object> params) {
        Log.i(TAG, "sendCompleteFTE");

        try {
            // All quest values are fixed strings, so params is not read and a null map is fine.
            String vocation = "tgts_track_tutorial_completion";
            GameReportHelper.onEventQuest("tgts_track_tutorial_completion", "tgts_track_tutorial", vocation,1, true, "tgts_track_tutorial_completion");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendViewContent(HashMap<String, Object> params) {
        Log.i(TAG, "sendViewContent");

        try {
            // The content fields come from keys event_value3 to event_value5 and must be Strings;
            // a null map ends in the catch.
            String contentName = (String) params.get("event_value3");
            String mediaType = (String) params.get("event_value4");
            String contentId = (String) params.get("event_value5");

            GameReportHelper.onEventViewContent(contentName, mediaType, contentId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendCheckOut(HashMap<String, Object> params) {
        Log.i(TAG, "sendCheckOut");

        try {
            String eventStep = (String)params.get("event_step");
            // Only "_begin" reaches the report; sendPurchase forwards every step other than "_end"
            // here.
            if (eventStep == null || !eventStep.equals("_begin")) {
                return;
            }

            String currencyType = (String)params.get("event_attribute");
            String contentName  = (String)params.get("event_attribute1");
            String contentId    = (String)params.get("event_attribute2");

            double price    = (Double)params.get("event_value");
            int quantity    = (Integer)params.get("event_value1");

            double total = price * quantity;
            try {
                // Rounded up as in sendPurchase, e.g. 0.99 × 3 gives 3.
                int pay = (int)Math.ceil(total);
                // contentId is passed in two argument positions, with fixed false and true flags.
                GameReportHelper.onEventCheckOut(null, contentName, currencyType, quantity, false, contentId, contentId, true, pay);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendCustomEvent(String eventName, HashMap<String, Object> eventValues) {
        Log.i(TAG, "sendCustomEvent");

        // A null map sends the event with an empty JSON object. Each entry is copied on its own,
        // so a JSONException on one entry, such as a NaN double, drops only that entry.
        JSONObject jsonObject = new JSONObject();
        if( eventValues != null ) {
            Iterator<Map.Entry<String, Object>> iterator = eventValues.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                try {
                    jsonObject.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        AppLog.onEventV3(eventName, jsonObject);
    }

}
