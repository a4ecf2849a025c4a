/*
 * Each start reads three parallel arrays from the intent and posts one delayed task per entry on
 * the shared NotificationUtils.pushHandler, so pending posts live on that handler rather than in
 * the service.
 */
package com.minelor.engine.utils.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.minelor.engine.R;
import com.minelor.engine.utils.data.DataUtils;
import com.minelor.engine.utils.system.DebugUtil;

/**
 * Posts the local pushes that NotificationUtils hands over, each at its time (epoch seconds) and
 * only for a type whose switch is on. Stopping the service drops what is still pending.
 */
public class LocalNotificationService extends Service
{
    private static final String TAG = "LocalNotificationService";
    /** Set when the service was started with startForegroundService and must promote itself. */
    public static boolean useStartForeground = false;

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // startForeground must follow a startForegroundService start promptly or the system stops
        // the app; creating channel "1" again when it exists does no harm.
        if (useStartForeground) {
            final String name = getString(R.string.app_name);
            ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel("1", name, NotificationManager.IMPORTANCE_HIGH));
            startForeground(NotificationUtils.LOCAL_PUSH_SERVICE_ID, new Notification.Builder(this, "1").setSmallIcon(R.drawable.icon).setContentTitle(name).build());
        }
        final String[] contents = intent.getStringArrayExtra("NOTIFICATION_CONTENTS");
        final long[] times = intent.getLongArrayExtra("NOTIFICATION_TIMES");
        final String[] types = intent.getStringArrayExtra("NOTIFICATION_TYPES");
        // The arrays must be at least as long as contents and the intent non-null;
        // START_NOT_STICKY keeps the system from restarting the service with a null intent.
        for (int i = 0; i < contents.length; i++) {
            // Entries with no text, or whose type's switch in the shared preferences is off or
            // unset, are skipped.
            if (contents[i] == null || !DataUtils.getSharedPreferences().getBoolean(types[i], false)) {
                continue;
            }
            // A final copy of i, since the task captures it and i keeps changing.
            final int n = i;
            // Seconds to milliseconds, minus now: a time 60 s ahead gives about 60000; a past time
            // gives a negative delay, and the post runs right away.
            final long delay = times[i] * 1000L - System.currentTimeMillis();
            DebugUtil.LogInfo(TAG, "local push " + types[i] + " in " + delay + " ms");
            NotificationUtils.pushHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NotificationUtils.generateNotification(LocalNotificationService.this, n, contents[n], types[n], null);
                }
            }, delay);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The null token removes every pending task on pushHandler, including posts from earlier
        // starts.
        NotificationUtils.pushHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }
}
