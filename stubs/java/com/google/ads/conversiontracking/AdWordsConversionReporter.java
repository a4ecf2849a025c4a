// Stand-in for AdWords conversion tracking: keeps each conversion report as "conversionId label value repeat".
package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdWordsConversionReporter {
    public static final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

    public static void reportWithConversionId(Context context, String conversionId, String label, String value, boolean isRepeatable) {
        reports.add(conversionId + " " + label + " " + value + " " + isRepeatable);
    }
}
