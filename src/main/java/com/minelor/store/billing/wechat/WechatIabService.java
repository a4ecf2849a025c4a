package com.minelor.store.billing.wechat;

import android.app.Activity;
import android.content.Intent;

import com.minelor.store.PFPay;
import com.minelor.store.util.LogUtil;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static bridge to the WeChat SDK payment API. Pay results are passed to native code through
 * handlePurchaseResult.
 */
public class WechatIabService {
    private static final String TAG = "WechatIabService";


    private static IWXAPI wxApi;
    private static String appId;
    //if error happened but we don't known the native code,
    // we will use this value to identify the error.
    private static int ERROR_UNKNOWN = -1;
    private static int ERROR_USER_CANCEL = 10;
    private static int ERROR_NO_ERROR = 0;

    public static void initialize() {
        // The app id is read from the app string resource "WXAppID".
        appId = PFPay.getStringResourceOfApp("WXAppID");
        wxApi = WXAPIFactory.createWXAPI(PFPay.getAppContext(), appId, true);
        if (!wxApi.registerApp(appId)) {
            LogUtil.w(TAG, "wechat register app failed!");
        }
    }

    public static void destroy() {
        // Requires initialize to have run first.
        wxApi.unregisterApp();
        wxApi.detach();
    }

    /**
     * handles the intent passed to the wechat callback activity
     *
     * @param requestIntent: Intent
     * @return boolean
     */
    public static boolean handleNewIntent(final Activity wxActivity, Intent requestIntent) {
        // Non-pay responses and requests are ignored, and the activity is left open for them.
        return wxApi.handleIntent(requestIntent, new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq baseReq) {
            }

            @Override
            public void onResp(BaseResp baseResp) {
                if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX
                        && baseResp instanceof PayResp) {
                    PayResp payResp = (PayResp) baseResp;
                    int errorCode = ERROR_NO_ERROR;
                    // The SDK's -2 becomes ERROR_USER_CANCEL and any other non-zero code becomes
                    // ERROR_UNKNOWN, so native code only sees 0, 10 or -1.
                    if (payResp.errCode == -2) {
                        errorCode = ERROR_USER_CANCEL;
                    } else if (payResp.errCode != 0) {
                        errorCode = ERROR_UNKNOWN;
                    }
                    // The request id comes back from the extData written by genExtData. It is ""
                    // if that JSON cannot be read.
                    handlePurchaseResult(errorCode, getRequestId(payResp.extData),
                            payResp.extData);
                    wxActivity.finish();
                }
            }
        });

    }

    /**
     * Returns false without sending when WeChat is missing, too old for payments, or the
     * parameters are incomplete. A true result only means the request was sent, not that payment
     * succeeded.
     */
    public static boolean purchase(String requestId, String payParamStr) {
        String appId = PFPay.getStringResourceOfApp("WXAppID");
        IWXAPI api = WXAPIFactory.createWXAPI(PFPay.getAppContext(),
                appId, false);
        if (!api.isWXAppInstalled()) {
            LogUtil.e(TAG, "wechat isn't installed");
            return false;
        }
        if (api.getWXAppSupportAPI() < Build.PAY_SUPPORTED_SDK_INT) {
            LogUtil.e(TAG, "wechat isn't pay api");
            return false;
        }

        PayReq request = new PayReq();
        if (!fillPayReq(request, payParamStr)) {
            LogUtil.e(TAG, "prepay info of wechat pay is invalid!");
            return false;
        }

        // The app id is set after fillPayReq so the server JSON cannot override it.
        request.appId = appId;
        request.packageValue = "Sign=WXPay";
        request.extData = genExtData(request, requestId);
        api.sendReq(request);
        return true;
    }

    private static String genExtData(PayReq request, String requestId) {
        // Both the request id and the merchant id travel in extData so they come back unchanged in
        // the PayResp.
        JSONObject extObj = new JSONObject();
        try {
            extObj.put("request_id", requestId);
            extObj.put("mch_id", request.partnerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return extObj.toString();
    }

    private static String getRequestId(String extData) {
        try {
            JSONObject extObj = new JSONObject(extData);
            return extObj.getString("request_id");
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * fill PayReq with JSON String which got by server hasn't any validate.
     *
     * @param request: request PayReq carry the Purchase request inform
     * @param payParamStr: PurchaseInform
     * @return true if all fields were filled, false if the JSON is invalid
     */
    private static boolean fillPayReq(PayReq request, String payParamStr) {
        // All five keys are required. A missing one returns false, possibly leaving the request
        // partly filled.
        try {
            JSONObject paramObj = new JSONObject(payParamStr);
            request.partnerId = paramObj.getString("mch_id");
            request.prepayId = paramObj.getString("prepay_id");
            request.nonceStr = paramObj.getString("nonce_str");
            request.timeStamp = paramObj.getString("timestamp");
            request.sign = paramObj.getString("sign");
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    public static boolean checkAvailableOnThisDevice() {
        return true;
    }


    /**
     * this native method is used to deliver the wechat pay result to native code
     *
     * @param result: result code, "0" means successful, other failed
     * @param requestId: request Id taken from the ext data
     * @param extData: ext data of the pay response
     */
    private static native void handlePurchaseResult(int result, String requestId, String extData);
}
