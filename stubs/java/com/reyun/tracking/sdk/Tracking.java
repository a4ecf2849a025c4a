// Stand-in for the ReYun Tracking SDK: keeps its key and channel, each event and each payment as "order type currency amount".
package com.reyun.tracking.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tracking {
    public static String appKey;
    public static String channelId;
    public static boolean debugMode;
    public static boolean exited;
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    public static final List<String> payments = Collections.synchronizedList(new ArrayList<String>());

    public static void initWithKeyAndChannelId(Context context, String key, String channel) {
        appKey = key;
        channelId = channel;
        exited = false;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void setEvent(String eventName) {
        events.add(eventName);
    }

    public static void setPayment(String transactionId, String paymentType, String currencyType, float currencyAmount) {
        // Only kept in memory, where the SDK sends the payment on.
        payments.add(transactionId + " " + paymentType + " " + currencyType + " " + currencyAmount);
    }

    public static void exitSdk() {
        exited = true;
    }
}
