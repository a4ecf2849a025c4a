/*
 * Receives Firebase Cloud Messaging pushes and registration tokens for the game engine. Incoming
 * data payloads become a system notification only when no GameActivity exists or the game has
 * entered the background; the message and url fields are decoded from URL-encoded Base64 first.
 * Tokens are cached in the private SharedPreferences file "com.google.android.fcm" under key
 * "fcmtoken". onNewToken writes that cache on Google Play builds, and sendTokenToServer reads it
 * back or fetches a token from FirebaseInstanceId, then hands it to CommonUtils and, when a
 * GameActivity exists, to GameActivity.pushToken followed by SetPushToken.
 */
package com.google.android.FCM;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.network.NetUtils;
import com.minelor.engine.utils.notification.NotificationUtils;
import com.minelor.engine.utils.system.DebugUtil;

import java.util.List;
import java.util.Map;

public class FCMMessagingService extends FirebaseMessagingService {

    private static final String TAG = "SeaGameFirebaseMessagingService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        DebugUtil.LogDebug(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            DebugUtil.LogDebug(TAG, "Message data payload: " + remoteMessage.getData());
            // Only a non-empty data map leads to a notification; a notification-only payload is
            // just logged below.
            sendNotification(remoteMessage.getData());
        }
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            DebugUtil.LogDebug(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // Other builds register with GCM instead (GameActivity.restCreateOperation), so they keep no FCM token.
        if (!GameActivity.Android_GP) {
            return;
        }
        DebugUtil.LogDebug(TAG, "FirebaseInstanceId token " + token);
        // The file name and key must match those read in sendTokenToServer, or the cached token is
        // never found; commit() writes synchronously before returning.
        SharedPreferences sharedPreferences = getSharedPreferences("com.google.android.fcm", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("fcmtoken", token);
        editor.commit();
    }

    //使用已保存的token，没有则向Firebase获取并保存
    public static void sendTokenToServer(final Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("com.google.android.fcm", Context.MODE_PRIVATE);
        String fcmtoken = sharedPreferences.getString("fcmtoken", "");
        DebugUtil.LogDebug(TAG, "getSharedPreferences fcmtoken " + fcmtoken);
        // getString defaults to "", so an empty value means nothing is cached and control falls
        // through to the asynchronous fetch below.
        if ((fcmtoken != null) && !fcmtoken.isEmpty()) {

            CommonUtils.setGCMToken(fcmtoken);

            // Without a live GameActivity only CommonUtils receives the token; this method does
            // not update the activity later.
            if (GameActivity.gameActivity != null) {
                GameActivity.pushToken = fcmtoken;
                GameActivity.gameActivity.SetPushToken();
            }
            return;
        }

        // The listener runs after sendTokenToServer has returned, so callers cannot expect the
        // token to be set when the call ends; the captured context is used to reopen the same
        // preferences file.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (task.isSuccessful()) {

                    String refreshedToken = task.getResult().getToken();
                    DebugUtil.LogDebug(TAG, "fcmtoken = " + refreshedToken);
                    //保存token
                    SharedPreferences sharedPreferences = context.getSharedPreferences("com.google.android.fcm", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("fcmtoken", refreshedToken);
                    editor.commit();

                    CommonUtils.setGCMToken(refreshedToken);
                    if (GameActivity.gameActivity != null) {
                        GameActivity.pushToken = refreshedToken;
                        GameActivity.gameActivity.SetPushToken();
                    }
                } else {
                    // Nothing is cached on failure, so the next call to sendTokenToServer tries
                    // the fetch again.
                    DebugUtil.LogDebug(TAG, "get IID/token failed");
                }
            }
        });
    }

    /**
     * These overrides add nothing beyond the base class behaviour.
     */
    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageSent(String msgId) {
        super.onMessageSent(msgId);
    }

    @Override
    public void onSendError(String msgId, Exception e) {
        super.onSendError(msgId, e);
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param body FCM message data received.
     */
    private void sendNotification(Map<String, String> body) {
        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);//拿到ActivityManager
        if (am == null) return;

        // Each check below returns without a notification when the most recent task or its top
        // activity cannot be read.
        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);//得到最近运行的一个任务
        if (runningTasks == null || runningTasks.size() == 0) return;//没有运行中的任务退出

        ActivityManager.RunningTaskInfo task = runningTasks.get(0);//拿到最近运行的那个任务信息
        if (task == null) return;//没获取到信息退出

        ComponentName cn = task.topActivity;//拿到顶部Activity
        if (cn == null) return;//没获取到退出

        // A notification is shown when gameActivity is null or isEnterBackground is true; a
        // running, foreground game suppresses it.
        if (GameActivity.gameActivity != null && !GameActivity.gameActivity.isEnterBackground) return;//游戏在前台时不弹通知

        String msg_content = "";
        if (body.get("message") != null) {
            msg_content = decodeData(body.get("message"));
        }

        String url = "";
        if (body.get("url") != null) {
            url = decodeData(body.get("url"));
        }

        // A missing push_type, message or url is passed as an empty string rather than null.
        NotificationUtils.generateNotification(this, 0, msg_content,
                (body.get("push_type") != null) ? body.get("push_type") : "", url);
    }

    private String decodeData(String data) {
        String returnValue = "";
        try {
            String urlDecoded = NetUtils.urlDecode(data);
            // URL decoding turns unescaped '+' into spaces, so spaces are mapped back before
            // Base64 decoding; for example "ab+c" arrives as "ab c" and is restored to "ab+c".
            String base64 = urlDecoded.replace(" ", "+");
            byte[] decodedBytes = Base64.decode(base64, Base64.DEFAULT);
            returnValue = new String(decodedBytes, "UTF-8");
        } catch (Exception e) {
            // Any failure, such as invalid Base64, is logged and the method returns "", so the
            // notification is still built, with empty text.
            DebugUtil.LogException(TAG, e);
        }
        return returnValue;
    }
}
