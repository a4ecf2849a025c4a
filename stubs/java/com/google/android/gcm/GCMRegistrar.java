// Stand-in for the GCM client's GCMRegistrar: sends the register/unregister requests to GCM (Google services framework) as Intents, keeps the registration id and the on-server flag in preferences, and checks device and manifest.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public final class GCMRegistrar {
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String GSF_PACKAGE = "com.google.android.gsf";

    private GCMRegistrar() {
    }

    public static void checkDevice(Context context) {
        try {
            context.getPackageManager().getPackageInfo(GSF_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new UnsupportedOperationException("Device does not have package " + GSF_PACKAGE);
        }
    }

    /** The app must have a service of its own that receives GCM's Intents. */
    public static void checkManifest(Context context) {
        // Looks for services here; the GCM client's checkManifest looks for broadcast receivers
        // and the C2D_MESSAGE permission.
        for (String action : new String[] {ACTION_REGISTRATION, ACTION_RECEIVE}) {
            Intent intent = new Intent(action).setPackage(context.getPackageName());
            if (context.getPackageManager().queryIntentServices(intent, 0).isEmpty()) {
                throw new IllegalStateException("No service for action " + action);
            }
        }
    }

    public static void register(Context context, String... senderIds) {
        // The app extra is the package name here; the GCM client sends a PendingIntent.
        context.startService(new Intent("com.google.android.c2dm.intent.REGISTER").setPackage(GSF_PACKAGE)
                .putExtra("app", context.getPackageName()).putExtra("sender", TextUtils.join(",", senderIds)));
    }

    public static void unregister(Context context) {
        context.startService(new Intent("com.google.android.c2dm.intent.UNREGISTER").setPackage(GSF_PACKAGE)
                .putExtra("app", context.getPackageName()));
    }

    public static String getRegistrationId(Context context) {
        // Returns the stored id as is; the GCM client gives an empty string once the app's version
        // has changed since the id was stored.
        return prefs(context).getString("regId", "");
    }

    static void setRegistrationId(Context context, String registrationId) {
        prefs(context).edit().putString("regId", registrationId).commit();
    }

    public static boolean isRegisteredOnServer(Context context) {
        return prefs(context).getBoolean("onServer", false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean("onServer", flag).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
    }
}
