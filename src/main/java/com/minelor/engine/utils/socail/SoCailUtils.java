/*
 * Static entry points that log, then run Facebook login or session closing on GameActivity's UI
 * thread, so any thread may call them once GameActivity.gameActivity is set.
 */
package com.minelor.engine.utils.socail;

import android.util.Log;

import com.minelor.engine.GameActivity;

public class SoCailUtils {
    public static void init() {
        Log.i("dev", "SoCailUtil sinit() ");
    }

    public static void FaceBookLogin() {
        Log.i("dev", "FaceBookLogin");
        GameActivity.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameActivity.gameActivity.FaceBookLogin();
            }
        });
    }

    public static void CloseSession() {
        Log.i("dev", "CloseSession");
        GameActivity.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameActivity.gameActivity.CloseSession();
            }
        });
    }
}
