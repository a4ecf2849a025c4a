// Stand-in for AdWords conversion tracking: keeps the conversion ids whose automated usage reporting is on.
package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class AdWordsAutomatedUsageReporter {
    public static final Set<String> enabled = new HashSet<String>();

    public static synchronized void enableAutomatedUsageReporting(Context context, String conversionId) {
        enabled.add(conversionId);
    }
}
