/*
 * Sends game analytics to TeaAgent and its EventUtils helpers. onCreate validates the channel,
 * numeric app ID and app name from the plugin's info before initialising. onResume and onPause
 * forward the base class's activity to TeaAgent, and setCustomerUID sets the unique ID that the
 * delayed log prints. Every trackEvent overload ends in the three-argument one, which maps four
 * reserved names to dedicated reports and sends any other name as a custom event with its values
 * as JSON.
 */
package com.minelor.platformsdk.plugins;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.common.lib.EventUtils;
import com.minelor.platformsdk.Analytics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsTeaAgent extends Analytics {
    private static String TAG = "AnalyticsTeaAgent";

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        Log.i(TAG, "onCreate");

        // optString returns an empty string for a missing key, so the check falls back to
        // getChannel().
        String channel = getInfo().optString("Channel");
        if( channel == null || channel.length() == 0 ) {
            channel = getChannel();
        }
        String appId    = getInfo().optString("AppID");
        String appName  = getInfo().optString("AppName");

        // Each missing setting logs and returns before TeaAgent is touched, and the delayed ID log
        // is then not scheduled.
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
        if( activity == null ) {
            Log.i(TAG, "activity context is null");
            return;
        }
        Log.i(TAG, "try to initialize");

        try {
            TeaConfigBuilder teaConfigBuilder = TeaConfigBuilder.create(activity);
            // AppID must be a decimal integer, e.g. "1234" gives 1234; "abc" throws
            // NumberFormatException into the catch, so init is skipped but the delayed log below
            // is still scheduled.
            teaConfigBuilder.setAid(Integer.parseInt(appId));
            teaConfigBuilder.setAppName(appName);
            teaConfigBuilder.setChannel(channel);

            TeaAgent.init(teaConfigBuilder.createTeaConfig());

            Log.i(TAG, "initialize tea agent success");
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "initialize tea agent exception");
        }

        // delay 1s
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread one second after onCreate and only logs TeaAgent's
                // unique ID.
                Log.i(TAG, "toutiao device id = " + TeaAgent.getUserUniqueID());
            }
        }, 1000);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        // Uses the activity held by the base class; when it is null, the resume is only logged and
        // TeaAgent is not told.
        Activity activity = getActivity();
        if( activity != null ) {
            TeaAgent.onResume(activity);
        } else {
            Log.i(TAG, "activity context is null");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        // Mirrors onResume: a null activity means TeaAgent is not told of the pause.
        Activity activity = getActivity();
        if( activity != null ) {
            TeaAgent.onPause(activity);
        } else {
            Log.i(TAG, "activity context is null");
        }
    }

    @Override
    public void setCustomerUID(final String appId, final String accountId) {
        Log.i(TAG, "setCustomerUID: " + accountId);
        // The account ID becomes the unique ID that the delayed log in onCreate prints.
        TeaAgent.setUserUniqueID(accountId);
    }

    @Override
    public void trackEvent(String eventName) {
        trackEvent(eventName, null, 0.0);
    }

    @Override
    public void trackEvent(String eventName, HashMap<String, Object> eventValues) {
        trackEvent(eventName, eventValues, 0.0);
    }

    @Override
    public void trackEvent(String eventName, HashMap<String, Object> eventValues, double eventValue) {
        Log.i(TAG, "event: " + eventName);
        if( eventName == null || eventName.length() == 0 ) {
            return;
        }

        // -1 is kept for any name not listed, which sends it through the default branch as a
        // custom event.
        int eventCode = -1;
        switch (eventName) {
            case "_Registration":
                eventCode = 0;
                break;
            case "_Login":
                eventCode = 1;
                break;
            case "_Purchase":
                eventCode = 2;
                break;
            case "_UpdateLevel":
                eventCode = 3;
                break;
        }

        switch (eventCode) {
            case 0:
                sendRegistration(eventValues);
                break;
            case 1:
                sendLogin(eventValues);
                break;
            case 2:
                sendPurchase(eventValues);
                break;
            case 3:
                sendUpdateLevel(eventValues);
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
        EventUtils.setRegister(registerWay, true);
    }

    private void sendLogin(HashMap<String, Object> params) {
        Log.i(TAG, "sendLogin");

        // A null map, as sent by the one-argument trackEvent, reports the login without its way.
        String loginWay     = params == null ? null : (String)params.get("event_attribute");
        // event_value must be an Integer, and 1 means authenticated. A null map or a missing key
        // reports the login as not authenticated.
        Integer authFlag    = params == null ? null : (Integer)params.get("event_value");

        EventUtils.setLogin(loginWay, authFlag != null && authFlag == 1);
    }

    private void sendUpdateLevel(HashMap<String, Object> params) {
        Log.i(TAG, "sendUpdateLevel");

        try {
            // event_value must be a String of digits, e.g. "7" gives level 7. An Integer, a
            // non-numeric string or a null map throws into the catch, and nothing is sent.
            String updateLevel  = (String)params.get("event_value");
            if( updateLevel != null && updateLevel.length() > 0 ) {
                EventUtils.setUpdateLevel(Integer.parseInt(updateLevel));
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
            // Only "_end" is reported; "_begin" and every other step return with nothing sent, as
            // this class has no check-out report.
            if( eventStep == null || !eventStep.equals("_end") ) {
                return;
            }
            String currencyType = (String)params.get("event_attribute");
            String contentName = (String)params.get("event_attribute1");
            String contentId = (String)params.get("event_attribute2");

            // The price must be a Double and the quantity and success flag Integers. A mismatch or
            // a missing key throws into the outer catch; success is true only for 1.
            double price        = (Double)params.get("event_value");
            int    quantity     = (Integer)params.get("event_value1");
            boolean isSuccess   = ((Integer)params.get("event_value2")) == 1;

            double total = price * quantity;
            try {
                // The total is rounded up, e.g. 4.99 × 2 = 9.98 gives 10.
                int pay = (int)Math.ceil(total);
                EventUtils.setPurchase(null, contentName, currencyType, quantity, null, contentId, isSuccess, pay);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendCustomEvent(String eventName, HashMap<String, Object> eventValues) {
        Log.i(TAG, "sendCustomEvent");

        // A null map sends an empty JSON object. A JSONException on one entry, such as a NaN
        // double, skips only that entry.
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
        AppLogNewUtils.onEventV3(eventName, jsonObject);
    }

}
