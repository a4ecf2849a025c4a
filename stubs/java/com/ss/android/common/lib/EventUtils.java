// Stand-in for the TeaAgent SDK's game events: keeps each call as "method[arg, ...]".
package com.ss.android.common.lib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Only records each call as a string in events and sends nothing, whereas the TeaAgent SDK reports
 * these game events to its analytics service.
 */
public class EventUtils {
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private static void keep(String method, Object... args) {
        events.add(method + Arrays.asList(args));
    }

    public static void setRegister(String method, boolean isSuccess) {
        keep("setRegister", method, isSuccess);
    }

    public static void setLogin(String method, boolean isSuccess) {
        keep("setLogin", method, isSuccess);
    }

    public static void setUpdateLevel(int level) {
        keep("setUpdateLevel", level);
    }

    public static void setPurchase(String contentType, String contentName, String currency, int contentNum, String paymentChannel, String contentId, boolean isSuccess, int currencyAmount) {
        keep("setPurchase", contentType, contentName, currency, contentNum, paymentChannel, contentId, isSuccess, currencyAmount);
    }
}
