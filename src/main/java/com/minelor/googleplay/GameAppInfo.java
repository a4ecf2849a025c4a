/*
 * Static holder for the main activity, which other classes read for an application context, the
 * files directory and UI-thread access. setMainActivity must run first, because until then the
 * getters log an error and return null.
 */
package com.minelor.googleplay;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GameAppInfo
{
    private static final String TAG = "Facebook";
    private static Activity main_activity = null;

    public static void setMainActivity(Activity main)
    {
        main_activity = main;
    }

    public static Context getAppContext()
    {
        if (main_activity != null)
        {
            return main_activity.getApplicationContext();
        }
        else
        {
            Log.e(TAG, "please set main activity before call this method!");
        }
        return null;
    }

    /**
     * Returns the absolute path of the app's private files directory, or null if no activity is
     * set.
     */
    public static String getAppDir()
    {
        String result = null;
        if(main_activity != null)
        {
            result = main_activity.getFilesDir().getAbsolutePath();
        }
        else
        {
            Log.e(TAG, "please set main activity before call this method!");
        }
        return result;
    }

    public static Activity getMainActivity()
    {
        return main_activity;
    }
}
