// Stand-in for the Tencent Bugly crash-report SDK: keeps each custom log line as "L/tag: message".
package com.tencent.bugly.crashreport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Only keeps lines in a list in memory, whereas Bugly attaches custom log lines to its crash
 * reports.
 */
public class BuglyLog {
    public static final List<String> lines = Collections.synchronizedList(new ArrayList<String>());

    public static void e(String tag, String message) {
        lines.add("E/" + tag + ": " + message);
    }

    public static void w(String tag, String message) {
        lines.add("W/" + tag + ": " + message);
    }

    public static void i(String tag, String message) {
        lines.add("I/" + tag + ": " + message);
    }

    public static void d(String tag, String message) {
        lines.add("D/" + tag + ": " + message);
    }

    public static void v(String tag, String message) {
        lines.add("V/" + tag + ": " + message);
    }
}
