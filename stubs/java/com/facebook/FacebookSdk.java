// Stand-in for the Facebook SDK's FacebookSdk: keeps the context it is initialized with and the app id from the manifest's com.facebook.sdk.ApplicationId.
package com.facebook;

import android.content.Context;
import android.content.pm.PackageManager;

public class FacebookSdk {
    private static Context context;
    private static String applicationId;

    public static synchronized boolean isInitialized() {
        return context != null;
    }

    public static synchronized void sdkInitialize(Context applicationContext) {
        context = applicationContext;
        try {
            applicationId = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("com.facebook.sdk.ApplicationId");
        } catch (PackageManager.NameNotFoundException e) {
            throw new FacebookException(e.toString());
        }
    }

    public static synchronized String getApplicationId() {
        return applicationId;
    }
}
