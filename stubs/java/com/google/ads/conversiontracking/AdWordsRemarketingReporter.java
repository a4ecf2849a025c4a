// Stand-in for AdWords conversion tracking: keeps each remarketing report as "conversionId {values}".
package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AdWordsRemarketingReporter {
    public static final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

    public static void reportWithConversionId(Context context, String conversionId, Map<String, Object> customParameters) {
        reports.add(conversionId + " " + new TreeMap<String, Object>(customParameters));
    }
}
