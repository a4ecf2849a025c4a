// Stand-in for the WeChat open SDK: WeChat counts as installed when its package is; requests go to it as an Intent, and its answer Intent is read into a PayResp.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

/**
 * A pay request goes to the WeChat package with the extras command, partnerId, prepayId, nonceStr,
 * timeStamp, packageValue, sign and extData. WeChat answers with an Intent to the game's
 * wxapi.WXPayEntryActivity holding command, errCode and extData.
 */
public class IWXAPI {
    private static final String WECHAT = "com.tencent.mm";
    private final Context context;

    IWXAPI(Context context) {
        this.context = context;
    }

    private PackageInfo wechat() {
        try {
            return context.getPackageManager().getPackageInfo(WECHAT, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public boolean isWXAppInstalled() {
        return wechat() != null;
    }

    /** The version code of the installed WeChat, 0 when it is not installed. */
    public int getWXAppSupportAPI() {
        // This stub returns the package's version code, whereas the SDK reports the open SDK level
        // that WeChat declares.
        return isWXAppInstalled() ? wechat().versionCode : 0;
    }

    public boolean registerApp(String appId) {
        // The SDK registers the app id with WeChat; this stub ignores the id and only checks that
        // WeChat is installed.
        return isWXAppInstalled();
    }

    public void unregisterApp() {
    }

    public void detach() {
    }

    public boolean sendReq(BaseReq req) {
        // Any request that is not a PayReq throws ClassCastException here, and true is returned
        // unchecked, whereas the SDK checks the request and returns false when it fails.
        PayReq pay = (PayReq) req;
        Intent intent = new Intent().setPackage(WECHAT).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("command", ConstantsAPI.COMMAND_PAY_BY_WX).putExtra("appId", pay.appId)
                .putExtra("partnerId", pay.partnerId).putExtra("prepayId", pay.prepayId)
                .putExtra("nonceStr", pay.nonceStr).putExtra("timeStamp", pay.timeStamp)
                .putExtra("packageValue", pay.packageValue).putExtra("sign", pay.sign)
                .putExtra("extData", pay.extData);
        context.startActivity(intent);
        return true;
    }

    /** Reads a pay answer of WeChat; false for any other Intent. */
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || intent.getIntExtra("command", 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
            return false;
        }
        PayResp resp = new PayResp();
        resp.errCode = intent.getIntExtra("errCode", 0);
        resp.extData = intent.getStringExtra("extData");
        handler.onResp(resp);
        return true;
    }
}
