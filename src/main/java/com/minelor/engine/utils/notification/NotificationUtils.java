package com.minelor.engine.utils.notification;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.util.Pair;

import com.minelor.engine.GameActivity;
import com.minelor.engine.R;
import com.minelor.engine.utils.data.DataUtils;
import com.minelor.engine.utils.system.DebugUtil;
import com.minelor.engine.utils.system.DeviceInfo;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Keeps pending local pushes in memory, hands them to LocalNotificationService, and posts
 * notifications. The map is null before init() and after purge().
 */
public class NotificationUtils
{
    private static final String TAG = "NotificationUtils";
    public static final int REMOTE_PUSH_SERVICE_ID = 100;
    public static final int LOCAL_PUSH_SERVICE_ID = 101;
    /**
     * The key is the notification text. first is the fire time in epoch seconds and second is the
     * push type. Re-adding the same text replaces its earlier time and type.
     */
    private static HashMap<String, Pair<Long, String>> localPushInfoMap;
    private static final boolean DEBUG = true;
    public static Handler pushHandler;
    public static final String activityName = "com.dalrovel.seagame.CustomGameActivity";
    
    static {
        // Created at class load, so stopLocalPushService can clear it even if init() never ran.
        NotificationUtils.pushHandler = new Handler(Looper.getMainLooper());
    }
    
    /**
     * Must run before addLocalPush or cancelAllLocalPush, which dereference the map without a null
     * check. Calling it again discards any queued pushes.
     */
    public static void init() {
        NotificationUtils.localPushInfoMap = new HashMap<String, Pair<Long, String>>();
        initJNI();
    }
    
    public static void cancelAllLocalPush() {
        DebugUtil.LogInfo("NotificationUtils", "cancelAllLocalPush");
        NotificationUtils.localPushInfoMap.clear();
    }
    
    public static void addLocalPush(final String s, final String s2, final long i) {
        final Pair<Long, String> pair = new Pair<Long, String>(i, s2);
        NotificationUtils.localPushInfoMap.put(s, pair);
    }
    
    /**
     * Only "BUILD" and "COMBAT" are persisted; any other type is logged and ignored. A null type
     * throws.
     */
    public static void setLocalPushSwitch(final String anotherString, final boolean booleanValue) {
        DebugUtil.LogInfo("NotificationUtils", String.format("setLocalPushSwitch, type: %s, enabled: %s", anotherString, booleanValue));
        if (anotherString.equals("BUILD")) {
            DataUtils.saveBooleanValue("BUILD", booleanValue);
        }
        else if (anotherString.equals("COMBAT")) {
            DataUtils.saveBooleanValue("COMBAT", booleanValue);
        }
    }
    
    public static void startLocalPushService() {
        final Intent startLocalPushIntent = getStartLocalPushIntent();
        if (startLocalPushIntent != null) {
            DebugUtil.LogWarn("NotificationUtils", "phy startLocalPushService");
            try {
                // Reset on each attempt so a flag left by an earlier foreground fallback does not
                // carry over.
                LocalNotificationService.useStartForeground = false;
                GameActivity.gameActivity.startService(startLocalPushIntent);
            }
            catch (IllegalStateException ex) {
                DebugUtil.LogErr("NotificationUtils", "startLocalPushService IllegalStateException");
                // From API 26, startService from the background throws IllegalStateException. The
                // retry goes through startForegroundService, and the flag tells the service to
                // promote itself. Below 26 the failure is only logged. A throw from the retry is
                // not caught here.
                if (Build.VERSION.SDK_INT >= 26) {
                    LocalNotificationService.useStartForeground = true;
                    DebugUtil.LogErr("NotificationUtils", "startLocalPushService() set LocalNotificationService.useStartForeground:" + LocalNotificationService.useStartForeground);
                    GameActivity.gameActivity.startForegroundService(startLocalPushIntent);
                }
            }
            catch (Exception ex2) {
                DebugUtil.LogErr("NotificationUtils", "startLocalPushService Exception");
                ex2.printStackTrace();
            }
        }
    }
    
    /**
     * Returns null when the map is uninitialised or empty, or when both BUILD and COMBAT switches
     * are off. Only pushes whose time is later than now are copied.
     */
    public static Intent getStartLocalPushIntent() {
        if (NotificationUtils.localPushInfoMap == null) {
            return null;
        }
        if (!NotificationUtils.localPushInfoMap.isEmpty()) {
            if (DataUtils.getSharedPreferences().getBoolean("BUILD", false) || DataUtils.getSharedPreferences().getBoolean("COMBAT", false)) {
                // Arrays are sized to all entries, not just future ones. Three entries with one
                // already past give length 3, with a null content and time 0 in the last slot.
                final int size = NotificationUtils.localPushInfoMap.keySet().size();
                final String[] array = new String[size];
                final long[] array2 = new long[size];
                final String[] array3 = new String[size];
                int n = 0;
                // current time in seconds; only pushes scheduled after it are passed on
                final long n2 = System.currentTimeMillis() / 1000L;
                final Iterator<String> iterator = NotificationUtils.localPushInfoMap.keySet().iterator();
                while (iterator.hasNext()) {
                    if (n >= size) {
                        break;
                    }
                    final String s = iterator.next();
                    final long longValue = NotificationUtils.localPushInfoMap.get(s).first;
                    final String second = NotificationUtils.localPushInfoMap.get(s).second;
                    if (longValue > n2) {
                        array[n] = s;
                        array2[n] = longValue;
                        array3[n] = second;
                        ++n;
                    }
                }
                final Intent intent = new Intent((Context)GameActivity.gameActivity, LocalNotificationService.class);
                intent.putExtra("NOTIFICATION_CONTENTS", array);
                intent.putExtra("NOTIFICATION_TIMES", array2);
                intent.putExtra("NOTIFICATION_TYPES", array3);
                return intent;
            }
        }
        return null;
    }
    
    /**
     * n records how far the teardown got for the log: 0 before the manager was fetched, 1 after, 2
     * before stopService. Errors are caught as well as exceptions, so this never throws.
     */
    public static void stopLocalPushService() {
        int n = 0;
        try {
            final NotificationManager notificationManager = (NotificationManager)GameActivity.gameActivity.getSystemService("notification");
            n = 1;
            notificationManager.cancelAll();
            final Intent intent = new Intent((Context)GameActivity.gameActivity, LocalNotificationService.class);
            // Drops every pending callback on the shared main-thread handler, not only
            // push-related ones.
            NotificationUtils.pushHandler.removeCallbacksAndMessages((Object)null);
            n = 2;
            GameActivity.gameActivity.stopService(intent);
        }
        catch (Exception ex) {
            DebugUtil.LogErr("NotificationUtils", "stopLocalPushService Exception!(" + n + ") " + ex);
        }
        catch (Error error) {
            DebugUtil.LogErr("NotificationUtils", "stopLocalPushService Error!(" + n + ") " + error);
        }
    }
    
    /**
     * The dialog cannot be dismissed with back. The message is parsed as HTML. With a blank URL
     * only OK is shown. Otherwise OK opens the URL and No just closes. A failed launch is logged.
     */
    public static AlertDialog createAlertDialog(final Context context, final String s, final String s2) {
        final AlertDialog.Builder cancelable = new AlertDialog.Builder(context).setMessage((CharSequence)Html.fromHtml(s)).setCancelable(false);
        if (s2 == null || s2.trim().length() == 0) {
            cancelable.setPositiveButton(R.string.ok, (DialogInterface.OnClickListener)null);
        }
        else {
            cancelable.setPositiveButton(R.string.ok, (DialogInterface.OnClickListener)new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogInterface, final int n) {
                    final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(s2));
                    try {
                        context.startActivity(intent);
                    }
                    catch (Exception ex) {
                        DebugUtil.LogException("NotificationUtils", ex);
                    }
                }
            }).setNegativeButton(R.string.no, (DialogInterface.OnClickListener)null);
        }
        return cancelable.create();
    }
    
    /**
     * n is the PendingIntent request code. Because of FLAG_UPDATE_CURRENT (134217728), calls with
     * equal n share one PendingIntent, and the newest extras win. A blank s3 launches the game
     * activity instead of opening a URL.
     */
    public static Notification generateNotification(final Context context, final int n, final String s, final String s2, final String s3) {
        final int icon = R.drawable.icon;
        final long currentTimeMillis = System.currentTimeMillis();
        Html.fromHtml(s);
        final NotificationManager notificationManager = (NotificationManager)context.getSystemService("notification");
        Intent intent = new Intent();
        intent.setType("text/plain");
        if (s3 != null && s3.trim().length() != 0) {
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(s3));
        }
        else {
            intent = new Intent("android.intent.action.MAIN", (Uri)null);
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.setComponent(new ComponentName(DeviceInfo.getPackageName(), "com.dalrovel.seagame.CustomGameActivity"));
            // 270532608 is FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, needed to
            // start an activity from a notification outside an activity task.
            intent.addFlags(270532608);
        }
        String notificationType;
        // A null or empty type is replaced by a placeholder so the extra is never empty.
        if (s2 == null || s2.length() == 0) {
            notificationType = "Notification type is empty";
        }
        else {
            notificationType = s2;
        }
        intent.putExtra("notificationType", notificationType);
        final PendingIntent activity = PendingIntent.getActivity(context, n, intent, 134217728);
        // -65536 is opaque red (0xFFFF0000). The light is on for 1000 ms and off for 500 ms.
        final Notification.Builder lights = new Notification.Builder(context).setAutoCancel(true).setSmallIcon(R.drawable.icon).setWhen(currentTimeMillis).setContentTitle(context.getString(R.string.app_name)).setContentText(s).setContentIntent(activity).setLights(-65536, 1000, 500);
        // 3 is DEFAULT_SOUND | DEFAULT_VIBRATE.
        lights.setDefaults(3);
        if (Build.VERSION.SDK_INT >= 26) {
            final String s4 = context.getString(R.string.app_name);
            // Importance 4 is IMPORTANCE_HIGH. Re-creating channel "1" on every call is harmless
            // because an existing channel keeps its settings.
            final NotificationChannel channel = new NotificationChannel("1", s4, 4);
            ((NotificationManager)context.getSystemService("notification")).createNotificationChannel(channel);
            lights.setChannelId("1");
        }
        final Notification notification = lights.build();
        // The id comes from uptime truncated to int, so each call posts a separate notification
        // rather than replacing the last one.
        notificationManager.notify((int)SystemClock.elapsedRealtime(), notification);
        return notification;
    }
    
    /**
     * Releases native state on the GL thread and drops the map. Afterwards getStartLocalPushIntent
     * returns null, and addLocalPush throws until init() runs again.
     */
    public static void purge() {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                releaseJNI();
            }
        };
        if (GameActivity.gameActivity != null) {
            if (GameActivity.gameActivity.uGLThread != null) {
                GameActivity.gameActivity.uGLThread.queueEvent(runnable);
            }
            if (GameActivity.gameActivity.mGLView != null) {
                GameActivity.gameActivity.mGLView.queueEvent(runnable);
            }
        }
        if (NotificationUtils.localPushInfoMap != null && NotificationUtils.localPushInfoMap.size() > 0) {
            NotificationUtils.localPushInfoMap.clear();
        }
        NotificationUtils.localPushInfoMap = null;
    }
    
    private static native void initJNI();
    
    private static native void releaseJNI();
}
