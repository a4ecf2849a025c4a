/*
 * Receives push messages for the game and turns them into system notifications when the game is
 * not in the foreground. Registration ids go to GCMUtils, and unregistering reaches GCMUtils only
 * if the server side was registered. The incoming text and url are URL-decoded, then
 * Base64-decoded as UTF-8. Registration errors can raise one of two dialogs on the running
 * activity unless isAlertMute is set.
 */
package com.minelor.engine;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.minelor.engine.google.gcm.GCMUtils;
import com.minelor.engine.utils.network.NetUtils;
import com.minelor.engine.utils.notification.NotificationUtils;
import com.minelor.engine.utils.system.DebugUtil;

public class GCMIntentService extends GCMBaseIntentService {

    private static final String TAG = "GCMIntentService";

    private static final boolean DEBUG = false;

    /**
     * Set to true to suppress the dialogs that onError would otherwise show.
     */
    public static boolean isAlertMute = false;

    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        GCMUtils.register(context, registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        if (GCMRegistrar.isRegisteredOnServer(context)) {
            GCMUtils.unregister(context, registrationId);
        }
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        String msg = intent.getStringExtra("message");
        if (TextUtils.isEmpty(msg))
            return; // 没有msg的推送直接跳过显示
        String url = intent.getStringExtra("url");
        String reservedType = intent.getStringExtra("reserved_type"); // 第三方保留字段
        intent.getStringExtra("reserved_id");// 第三方保留字段
        // A message that fails to decode becomes an empty string and is still passed on for
        // display.
        msg = decodeData(msg);
        String uri = url == null ? null : decodeData(url); // url为null时不做base64解密
        if (GameActivity.gameActivity == null || GameActivity.gameActivity.isEnterBackground) {// 当前未开启游戏,或开启了游戏但在后台
            NotificationUtils.generateNotification(this, 0, msg, reservedType, uri);
        }
    }

    private String decodeData(String value) {
        String ret = "";
        try {
            String strTmp = NetUtils.urlDecode(value);
            // Base64 text uses '+' but never spaces, so every space is turned back into '+' before
            // decoding.
            strTmp = strTmp.replace(" ", "+");
            byte[] data = Base64.decode(strTmp, Base64.DEFAULT);
            ret = new String(data, "UTF-8");
        } catch (Exception e) {
            DebugUtil.LogException(TAG, e);
        }
        return ret;
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
    }

    @Override
    public void onError(Context context, String errorId) {
        if (isAlertMute)
            return;
        // Only these two ids show a dialog, and any other errorId is ignored. The first posts
        // through gameHandler and the second through runOnUiThread; both need gameActivity to be
        // set.
        if ("ACCOUNT_MISSING".equals(errorId)) {
            GameActivity.gameHandler.post(new Runnable() {
                public void run() {
                    GameActivity.gameActivity.showDialog(8);
                }
            });
        } else if ("AUTHENTICATION_FAILED".equals(errorId)) {
            GameActivity.gameActivity.runOnUiThread(new Runnable() {
                public void run() {
                    GameActivity.gameActivity.showDialog(9);
                }
            });
        }
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        return super.onRecoverableError(context, errorId);
    }

}
