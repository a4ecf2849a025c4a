// Stand-in for the TeaAgent SDK: keeps each custom event as "name {json}".
package com.ss.android.common.lib;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppLogNewUtils {
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static void onEventV3(String event, JSONObject params) {
        events.add(event + " " + params);
    }
}
