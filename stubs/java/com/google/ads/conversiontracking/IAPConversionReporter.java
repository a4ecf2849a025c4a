// Stand-in for AdWords conversion tracking: keeps each in-app purchase report as "productId total repeat".
package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IAPConversionReporter {
    public static final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

    public static void reportWithProductId(Context context, String productId, String transactionTotal, boolean isRepeatable) {
        reports.add(productId + " " + transactionTotal + " " + isRepeatable);
    }
}
