/*
 * Keeps a queue of local push messages and hands the ones still due to LocalNotificationService,
 * and also builds and posts notifications directly. init creates the queue and native state.
 * addLocalPush fills the queue, keyed by message text, with a time in epoch seconds and a type.
 * getStartLocalPushIntent copies the future entries into three parallel arrays, and
 * startLocalPushService starts the service with them. stopLocalPushService clears posted
 * notifications, handler callbacks and the service. purge queues the native release on the GL
 * thread and drops the queue, so addLocalPush and cancelAllLocalPush need init to have run first,
 * or they throw NullPointerException.
 */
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
import android.graphics.Color;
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

public class NotificationUtils
{
    private static final String TAG = "NotificationUtils";
    public static final int REMOTE_PUSH_SERVICE_ID = 100;
    public static final int LOCAL_PUSH_SERVICE_ID = 101;
    /**
     * Message text maps to (time in epoch seconds, type). The map is null before init and after
     * purge.
     */
    private static HashMap<String, Pair<Long, String>> localPushInfoMap;
    private static final boolean DEBUG = true;
    /**
     * Created in the static initializer and bound to the main looper. stopLocalPushService removes
     * everything pending on it.
     */
    public static Handler pushHandler;
    /**
     * Class name of the launcher component that generateNotification opens when no URL is given.
     * It is paired with the package name from DeviceInfo.
     */
    public static final String activityName = "com.dalrovel.seagame.CustomGameActivity";
    
    static {
        NotificationUtils.pushHandler = new Handler(Looper.getMainLooper());
    }
    
    /**
     * A second call replaces the map, so any pushes queued earlier are discarded.
     */
    public static void init() {
        NotificationUtils.localPushInfoMap = new HashMap<String, Pair<Long, String>>();
        initJNI();
    }
    
    public static void cancelAllLocalPush() {
        DebugUtil.LogInfo("NotificationUtils", "cancelAllLocalPush");
        NotificationUtils.localPushInfoMap.clear();
    }
    
    /**
     * time is compared against System.currentTimeMillis() / 1000, so it must be in seconds.
     * Because the key is the text, re-adding the same content replaces the entry. For example,
     * ("Ready", "BUILD", t1) followed by ("Ready", "COMBAT", t2) leaves the single entry (t2,
     * "COMBAT").
     */
    public static void addLocalPush(final String content, final String type, final long time) {
        final Pair<Long, String> pair = new Pair<Long, String>(time, type);
        NotificationUtils.localPushInfoMap.put(content, pair);
    }
    
    /**
     * Only "BUILD" and "COMBAT" are persisted. Any other type is logged and ignored.
     * getStartLocalPushIntent reads these two flags back.
     */
    public static void setLocalPushSwitch(final String type, final boolean enabled) {
        DebugUtil.LogInfo("NotificationUtils", String.format("setLocalPushSwitch, type: %s, enabled: %s", type, enabled));
        if (type.equals("BUILD")) {
            DataUtils.saveBooleanValue("BUILD", enabled);
        }
        else if (type.equals("COMBAT")) {
            DataUtils.saveBooleanValue("COMBAT", enabled);
        }
    }
    
    /**
     * Does nothing when getStartLocalPushIntent returns null. The static flag on
     * LocalNotificationService records which way the service was started.
     */
    public static void startLocalPushService() {
        final Intent startLocalPushIntent = getStartLocalPushIntent();
        if (startLocalPushIntent != null) {
            DebugUtil.LogWarn("NotificationUtils", "phy startLocalPushService");
            try {
                LocalNotificationService.useStartForeground = false;
                GameActivity.gameActivity.startService(startLocalPushIntent);
            }
            catch (IllegalStateException ex) {
                DebugUtil.LogErr("NotificationUtils", "startLocalPushService IllegalStateException");
                // On API 26 and later, startService throws IllegalStateException when background
                // starts are not allowed, so the start is retried as a foreground service. On
                // older releases the exception is only logged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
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
     * Returns null when the map is null or empty, or when both switches are off. The switches gate
     * the whole batch, and entries are not filtered by type. The arrays are sized to the whole map
     * and filled in HashMap order, so slots for past entries stay null in contents and types and 0
     * in times at the tail. For example, with three entries of which one is past, contents is [a,
     * b, null].
     */
    public static Intent getStartLocalPushIntent() {
        if (NotificationUtils.localPushInfoMap == null) {
            return null;
        }
        if (!NotificationUtils.localPushInfoMap.isEmpty()) {
            if (DataUtils.getSharedPreferences().getBoolean("BUILD", false) || DataUtils.getSharedPreferences().getBoolean("COMBAT", false)) {
                final int size = NotificationUtils.localPushInfoMap.keySet().size();
                final String[] contents = new String[size];
                final long[] times = new long[size];
                final String[] types = new String[size];
                int count = 0;
                // current time in seconds; only pushes scheduled after it are passed on
                final long now = System.currentTimeMillis() / 1000L;
                final Iterator<String> iterator = NotificationUtils.localPushInfoMap.keySet().iterator();
                while (iterator.hasNext()) {
                    // count cannot pass size because the iterator yields exactly size keys. The
                    // check only bounds the array writes.
                    if (count >= size) {
                        break;
                    }
                    final String content = iterator.next();
                    final long time = NotificationUtils.localPushInfoMap.get(content).first;
                    final String type = NotificationUtils.localPushInfoMap.get(content).second;
                    // Strictly later than now: an entry due in the current second is dropped.
                    if (time > now) {
                        contents[count] = content;
                        times[count] = time;
                        types[count] = type;
                        ++count;
                    }
                }
                // The intent is built even when no entry was in the future. In that case every
                // slot is null or 0.
                final Intent intent = new Intent(GameActivity.gameActivity, LocalNotificationService.class);
                intent.putExtra("NOTIFICATION_CONTENTS", contents);
                intent.putExtra("NOTIFICATION_TIMES", times);
                intent.putExtra("NOTIFICATION_TYPES", types);
                return intent;
            }
        }
        return null;
    }
    
    /**
     * step records how far the teardown got for the log: 0 before the manager was fetched, 1 after, 2
     * before stopService. Errors are caught as well as exceptions, so this never throws.
     */
    public static void stopLocalPushService() {
        int step = 0;
        try {
            final NotificationManager notificationManager = (NotificationManager)GameActivity.gameActivity.getSystemService(Context.NOTIFICATION_SERVICE);
            step = 1;
            // Removes every notification this app has posted, including those from
            // generateNotification. The queued map is left intact.
            notificationManager.cancelAll();
            final Intent intent = new Intent(GameActivity.gameActivity, LocalNotificationService.class);
            // A null token removes all callbacks and messages posted to pushHandler.
            NotificationUtils.pushHandler.removeCallbacksAndMessages(null);
            step = 2;
            GameActivity.gameActivity.stopService(intent);
        }
        catch (Exception ex) {
            DebugUtil.LogErr("NotificationUtils", "stopLocalPushService Exception!(" + step + ") " + ex);
        }
        catch (Error error) {
            DebugUtil.LogErr("NotificationUtils", "stopLocalPushService Error!(" + step + ") " + error);
        }
    }
    
    /**
     * The message is rendered as HTML. The dialog cannot be cancelled, so only its buttons close
     * it. With a blank URL it shows a single OK button. Otherwise OK opens the URL through
     * ACTION_VIEW, No just dismisses, and a failure to start the viewer is logged.
     */
    public static AlertDialog createAlertDialog(final Context context, final String message, final String url) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(Html.fromHtml(message)).setCancelable(false);
        if (url == null || url.trim().length() == 0) {
            builder.setPositiveButton(R.string.ok, null);
        }
        else {
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        context.startActivity(intent);
                    }
                    catch (Exception ex) {
                        DebugUtil.LogException("NotificationUtils", ex);
                    }
                }
            }).setNegativeButton(R.string.no, null);
        }
        return builder.create();
    }
    
    /**
     * requestCode is the PendingIntent request code. Because of FLAG_UPDATE_CURRENT, calls with
     * equal requestCode share one PendingIntent, and the newest extras win. A blank url launches
     * the game activity instead of opening a URL.
     */
    public static Notification generateNotification(final Context context, final int requestCode, final String message, final String type, final String url) {
        final long currentTimeMillis = System.currentTimeMillis();
        Html.fromHtml(message);
        final NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent();
        intent.setType("text/plain");
        if (url != null && url.trim().length() != 0) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
        }
        else {
            intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(new ComponentName(DeviceInfo.getPackageName(), activityName));
            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a notification outside an
            // activity task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }
        String notificationType;
        // A null or empty type is replaced with a placeholder, so the notificationType extra is
        // never empty.
        if (type == null || type.length() == 0) {
            notificationType = "Notification type is empty";
        }
        else {
            notificationType = type;
        }
        intent.putExtra("notificationType", notificationType);
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The light is on for 1000 ms and off for 500 ms.
        final Notification.Builder builder = new Notification.Builder(context).setAutoCancel(true).setSmallIcon(R.drawable.icon).setWhen(currentTimeMillis).setContentTitle(context.getString(R.string.app_name)).setContentText(message).setContentIntent(pendingIntent).setLights(Color.RED, 1000, 500);
        // Sound and vibration use the system defaults. On API 26 and later the channel's
        // importance also applies.
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String appName = context.getString(R.string.app_name);
            // Re-creating channel "1" on every call is harmless because an existing channel keeps
            // its settings.
            final NotificationChannel channel = new NotificationChannel("1", appName, NotificationManager.IMPORTANCE_HIGH);
            ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            builder.setChannelId("1");
        }
        final Notification notification = builder.build();
        // The id comes from uptime, so separate calls normally post separate notifications rather
        // than replacing one another. The cast keeps the low 32 bits: an uptime of 3,000,000,000
        // ms gives the id -1,294,967,296.
        notificationManager.notify((int)SystemClock.elapsedRealtime(), notification);
        return notification;
    }
    
    /**
     * The native release is queued on whichever GL threads exist instead of running on the
     * caller's thread. The map is cleared and then nulled, so getStartLocalPushIntent returns null
     * until init runs again.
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
    
    /**
     * Native counterparts: initJNI is called from init, and releaseJNI is called through purge's
     * queued runnable.
     */
    private static native void initJNI();
    
    private static native void releaseJNI();
}
