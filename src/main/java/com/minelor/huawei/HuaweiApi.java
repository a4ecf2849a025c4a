/*
 * Wraps the HMSAgent game and pay calls behind static methods and passes every asynchronous result
 * to singleton listeners in the nativeinterface package. init must run first: it stores the
 * activity and the app, merchant and CP identifiers, fills the three code-to-name tables and
 * starts HMSAgent, and mInitSuccess records whether that start worked. getProductsDetails,
 * purchase and login each send one request and return at once. Their handlers later turn HMS
 * result codes into names through the tables and call success or failed. All state is static, so
 * one app-wide configuration is shared by every caller.
 */
package com.minelor.huawei;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.android.hms.agent.game.handler.SaveInfoHandler;
import com.huawei.android.hms.agent.pay.PaySignUtil;
import com.huawei.android.hms.agent.pay.handler.GetProductDetailsHandler;
import com.huawei.android.hms.agent.pay.handler.ProductPayHandler;
import com.huawei.hms.support.api.entity.game.GamePlayerInfo;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.hms.support.api.entity.pay.ProductDetail;
import com.huawei.hms.support.api.entity.pay.ProductDetailRequest;
import com.huawei.hms.support.api.entity.pay.ProductFailObject;
import com.huawei.hms.support.api.entity.pay.ProductPayRequest;
import com.huawei.hms.support.api.pay.ProductDetailResult;
import com.huawei.hms.support.api.pay.ProductPayResultInfo;
import com.minelor.huawei.nativeinterface.HuaweiGetProductsDetailsListener;
import com.minelor.huawei.nativeinterface.HuaweiLoginListener;
import com.minelor.huawei.nativeinterface.HuaweiPurchaseListener;

import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Never instantiated in the shown code; every member is static and set up by init, so the class
 * acts as one process-wide bridge.
 */
public class HuaweiApi {
    private static final String TAG = HuaweiApi.class.getSimpleName();
    /**
     * Activity used to start HMSAgent and to run its connect and update check; it is replaced on
     * every init call, even one that then throws on bad ids.
     */
    private static Activity mMainActivity = null;
    /**
     * Set only when HMSAgent.init returns true. purchase and login refuse to proceed while it is
     * false, and nothing here resets it, destroy included.
     */
    private static boolean mInitSuccess = false;
    /**
     * General HMSAgent result codes mapped to names. It is consulted after the pay or game table,
     * so a code present in both resolves through the more specific table.
     */
    private static HashMap<Integer, String> mErrorCode = new HashMap<>();
    /**
     * Pay result codes mapped to names, searched first when a purchase fails.
     */
    private static HashMap<Integer, String> mPayErrorCode = new HashMap<>();
    /**
     * Game sign-in status codes mapped to names, searched first when login fails.
     */
    private static HashMap<Integer, String> mGameStatusCode = new HashMap<>();

    /**
     * Identifiers copied into every product-detail and pay request; they are non-empty once init
     * has returned normally.
     */
    private static String mAppId;
    private static String mMerchantId;
    private static String mCpName;
    /**
     * Key given to PaySignUtil.rsaSign to produce each pay request's sign field.
     */
    private static String mPrivKey = "YOUR_RSA_PRIVATE_KEY";

    private static String mPubKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAu/Onq/mjrI/IWyKLRlPREItS5AZ9FQ2qRw/PxI0bXtmZCSDSYbCWFA6y41U5qv/AuQ8YXxABoSrfv63/owNYtP+8APAq65gXRWUCwB1Aq9f0KT8Z1A0CgJ5pFC4NWKZbWjV0D6ciSm7gIcQeKsblpY7l5/Q2lsGxgKd9I8+e1XftfHkAmlARbc2G85WmytwJt985rmP3RNnZ2mi41+ZWxDuhnJss7axLpVB+vBqw0sk4sE9YKkc58fza1sPJo5bTxzjuPkDG8G6GU51iHyDzfXcQ2poZVyXJBlYnzUj52dHXEs+k0OkSss+WDo3xkwQTi74r/bJa6vUtn/5aVLg2twIDAQAB";

    /**
     * Validates and stores the configuration, fills the code tables, then starts HMSAgent. Throws
     * NullPointerException for a null activity or for any null or empty id, before any table is
     * filled.
     */
    public static void init(final Activity mainActivity, String appId, String merchantId, String cpName) {
        Log.d(TAG, "init: Initialize HuaweiApi");
        if (mainActivity == null) {
            throw new NullPointerException("Main activity cannot be null!");
        }
        mMainActivity = mainActivity;

        // Empty strings are rejected like nulls. mMainActivity was already stored above, so a
        // throw here leaves the new activity in place but keeps the previous ids.
        if (appId == null || merchantId == null || cpName == null || appId.isEmpty() || merchantId.isEmpty() || cpName.isEmpty()) {
            throw new NullPointerException("appId or cpId or cpName cannot be null!");
        }
        mAppId = appId;
        mMerchantId = merchantId;
        mCpName = cpName;

        // put replaces existing keys, so calling init more than once refills the tables with the
        // same entries without growing them.
        mErrorCode.put(0, "HMSAGENT_SUCCESS");
        mErrorCode.put(-1000, "HMSAGENT_NO_INIT");
        mErrorCode.put(-1001, "NO_ACTIVITY_FOR_USE");
        mErrorCode.put(-1002, "RESULT_IS_NULL");
        mErrorCode.put(-1003, "STATUS_IS_NULL");
        mErrorCode.put(-1004, "START_ACTIVITY_ERROR");
        mErrorCode.put(-1005, "ON_ACTIVITY_RESULT_ERROR");
        mErrorCode.put(-1006, "REQUEST_REPEATED");
        mErrorCode.put(-1007, "APICLIENT_TIMEOUT");
        mErrorCode.put(-1008, "CALL_EXCEPTION");
        mErrorCode.put(-1009, "EMPTY_PARAM");

        mPayErrorCode.put(0, "PAY_STATE_SUCCESS");
        mPayErrorCode.put(-1, "PAY_STATE_FAILED");
        mPayErrorCode.put(30000, "PAY_STATE_CANCEL");
        mPayErrorCode.put(30099, "PAY_STATE_ERROR");
        mPayErrorCode.put(30001, "PAY_STATE_PARAM_ERROR");
        mPayErrorCode.put(30002, "PAY_STATE_TIME_OUT");
        mPayErrorCode.put(30005, "PAY_STATE_NET_ERROR");
        mPayErrorCode.put(30006, "PAY_OTHER_ERROR");
        mPayErrorCode.put(30011, "PAY_STATE_NO_SUPPORT");
        mPayErrorCode.put(30012, "ORDER_STATUS_HANDLING");
        mPayErrorCode.put(30013, "ORDER_STATUS_UNTREATED");
        mPayErrorCode.put(30101, "PAY_GAME_ACCOUNT_ERROR");
        mPayErrorCode.put(30102, "PAY_GAME_REALNAME_ERROR");
        mPayErrorCode.put(40001, "PRODUCT_NOT_EXIST");
        mPayErrorCode.put(40002, "PRODUCT_AUTHENTICATION_FAILED");
        mPayErrorCode.put(40003, "PRODUCT_SERVER_INTERNAL_EXCEPTION");
        mPayErrorCode.put(40004, "PRODUCT_SOME_NOT_EXIST");

        mGameStatusCode.put(0, "GAME_STATE_SUCCESS");
        mGameStatusCode.put(-1, "GMAE_STATE_FAILED");
        mGameStatusCode.put(7000, "GAME_STATE_CONTINUE_INTENT");
        mGameStatusCode.put(7001, "GAME_STATE_ERROR");
        mGameStatusCode.put(7002, "GAME_STATE_NETWORK_ERROR");
        mGameStatusCode.put(7003, "GAME_STATE_USER_CANCEL");
        mGameStatusCode.put(7004, "GAME_STATE_USER_CANCEL_LOGIN");
        mGameStatusCode.put(7005, "GAME_STATE_PARAM_ERROR");
        mGameStatusCode.put(7006, "GAME_STATE_NO_SUPPORT");
        mGameStatusCode.put(7007, "GAME_STATE_CONTINUE");
        mGameStatusCode.put(7012, "GAME_STATE_CALL_REPEAT");
        mGameStatusCode.put(7009, "GAME_STATE_NEED_PROTOCOL");
        mGameStatusCode.put(7013, "GAME_NOT_LOGIN");
        mGameStatusCode.put(7014, "GAME_STATE_DISAGREE_PROTOCOL");
        mGameStatusCode.put(7010, "GAME_STATE_NOT_SUPPORT");
        mGameStatusCode.put(7011, "GAME_STATE_REGISTER_FAIL");
        mGameStatusCode.put(7015, "GAME_STATE_NOT_REGISTER");

        // Runs last so that the activity and ids are in place before HMSAgent starts.
        initInMainThread();
    }

    /**
     * Starts HMSAgent once, then asks it to connect and check for updates. Both results are only
     * logged.
     */
    private static void initInMainThread() {
        // Guards against starting HMSAgent twice when init is called again. A failed earlier
        // attempt leaves the flag false, so the next init tries again.
        if (mInitSuccess) {
            Log.d(TAG, "initialize: Huawei Api has already initialized!");
        } else {
            try {
                // Initialize HMSAgent
                if (HMSAgent.init(mMainActivity.getApplication(), mMainActivity)) {
                    // The flag is set before connect and the update check report back, and neither
                    // result changes it; a failed connect shows only in the log.
                    mInitSuccess = true;
                    Log.d(TAG, "Initialize huawei HMSAgent success!");

                    // connect to huawei service
                    HMSAgent.connect(mMainActivity, new ConnectHandler() {
                        @Override
                        public void onConnect(int rst) {
                            Log.d(TAG, "onConnect: connect to huawei service end. ret is [" + rst + "]");
                        }
                    });

                    // check update
                    HMSAgent.checkUpdate(mMainActivity, new CheckUpdateHandler() {
                        @Override
                        public void onResult(int rst) {
                            Log.d(TAG, "check update, result = " + rst);
                        }
                    });
                } else {
                    Log.e(TAG, "Initialize huawei HMSAgent Fail!");
                }
            } catch (NullPointerException e) {
                // mInitSuccess keeps whatever value it had when the exception was thrown. A throw
                // from connect or checkUpdate after a successful HMSAgent.init therefore still
                // counts as initialized.
                e.printStackTrace();
            }
        }
    }

    /**
     * Only reads mInitSuccess; it does not start or retry initialization.
     */
    public static boolean initialize() {
        return mInitSuccess;
    }

    /**
     * Returns true once the request is handed to HMSAgent, not when details arrive. Results come
     * through HuaweiGetProductsDetailsListener, and one response can produce both a success call
     * and a failed call.
     */
    public static boolean getProductsDetails(List<String> sku) {
        Log.d(TAG, "getProductsDetails: " + sku);

        if (sku == null || sku.isEmpty()) {
            Log.e(TAG, "getProductsDetails: params cannot be null or empty!");
            return false;
        }


        // huawei api condition, 20 items can support in one times.
        if (sku.size() > 20) {
            // Exactly 20 ids still pass; 21 ids return false without sending any request.
            Log.e(TAG, "getProductsDetails: 20 item support one time.");
            return false;
        }

        // huawei api condition, multi productId must be joined by [ | ]
        StringBuilder productNos = new StringBuilder();
        // Example: ["gem","coin","vip"] becomes "gem|coin|vip"; a single id gets no separator.
        for (int i = 0; i < sku.size(); i++) {
            productNos.append(sku.get(i));
            if (i < sku.size()-1) {
                productNos.append("|");
            }
        }

        // huawei api params need
        ProductDetailRequest request = new ProductDetailRequest();
        DateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        SecureRandom rand = new SecureRandom();
        // nextInt() % 100000 lies in -99999..99999 and is made non-negative, then %05d pads it, so
        // -4213 becomes "04213". Appended to the 17-digit millisecond timestamp, this gives a
        // 22-character requestId.
        int i = rand.nextInt() % 100000;
        if (i < 0) {
            i = -i;
        }
        String currentDate = df.format(new Date());
        String rstRequestId = String.format("%s%05d", currentDate, i);
        request.applicationID = mAppId;
        request.merchantId = mMerchantId;
        request.requestId = rstRequestId;
        request.productNos = productNos.toString();

        // huawei api, get products details
        HMSAgent.Pay.getProductDetails(request, new GetProductDetailsHandler() {
            @Override
            public void onResult(int rst, ProductDetailResult data) {
                // The do/while(false) is a block that runs once; the null case leaves it through
                // return.
                do {
                    // With no result object, failed receives ERROR_UNKNOWN and an empty list, and
                    // rst appears only in the log.
                    if (data == null) {
                        //failed
                        Log.e(TAG, "getProductDetails: error=" + rst + "\n");
                        HuaweiGetProductsDetailsListener.getInstance().failed("ERROR_UNKNOWN", new ArrayList<HuaweiProductDetails>());
                        return;
                    }
                    Log.d(TAG, "getProductDetails: getRequestId=" + data.getRequestId() + " rstCode=" + rst);

                    // process success get product.
                    List<HuaweiProductDetails> got_products = new ArrayList<>();
                    List<ProductDetail> productDetailsLst = data.getProductList();
                    // A non-null product list, even an empty one, leads to a success call carrying
                    // every returned product.
                    if (productDetailsLst != null) {
                        for (int i = 0; i < productDetailsLst.size(); i++) {
                            ProductDetail detail = productDetailsLst.get(i);
                            Log.d(TAG, "getProductDetails: No=" + detail.getProductNo()
                                    + "\n Title=" + detail.getProductName()
                                    + "\n Desc=" + detail.getProductDesc()
                                    + "\n Price=" + detail.getPrice()
                                    + "\n");
                            HuaweiProductDetails business_data = new HuaweiProductDetails();
                            business_data.setProductNo(detail.getProductNo())
                                    .setPrice(detail.getPrice())
                                    .setCurrency(detail.getCurrency())
                                    .setProductName(detail.getProductName())
                                    .setProductDesc(detail.getProductDesc())
                                    .setCountry(detail.getCountry());
                            got_products.add(business_data);
                        }
                        // callback to JNI
                        HuaweiGetProductsDetailsListener.getInstance().success(got_products);
                    }


                    // process failed get product.
                    List<ProductFailObject> productDetailsFailLst = data.getFailList();
                    // Failures are reported after successes from the same response, so the
                    // listener may see both for one request. Failed entries carry only the product
                    // number and the message.
                    List<HuaweiProductDetails> failed_products = new ArrayList<>();
                    if (productDetailsFailLst != null) {
                        for (int i = 0; i < productDetailsFailLst.size(); i++) {
                            ProductFailObject detail = productDetailsFailLst.get(i);
                            Log.d(TAG, "getProductDetailsFail: No=" + detail.getProductNo()
                                    + "  rstCode=" + detail.getCode()
                                    + "  msg=" + detail.getMsg() + "\n");
                            HuaweiProductDetails business_failed_data = new HuaweiProductDetails();
                            business_failed_data.setProductNo(detail.getProductNo())
                                    .setErrorDesc(detail.getMsg());
                            failed_products.add(business_failed_data);
                        }
                        HuaweiGetProductsDetailsListener.getInstance().failed("ERROR_PRODUCT_DETAILS_FAILED", failed_products);
                    }
                } while (false);
            }
        });
        // True means only that the request was submitted.
        return true;
    }

    /**
     * Decodes extUserData as Base64 text holding a JSON object and reads requestId, callbackUrl
     * and extReserved from it; optString gives empty strings for missing keys. Returns null when
     * the decoded text is not valid JSON, and purchase treats that as a stop.
     */
    private static ProductPayRequest createProductPayRequest(String productId, String extUserData) {
        // 构造支付请求
        Log.d(TAG, "createProductPayRequest: productId is [" + productId + "], extUserData is [" + extUserData + "]");

        // extUserData fields
        String rstRequestId, callbackUrl, extReserved;

        try {
            // Example: the Base64 of {"requestId":"r1"} yields requestId r1 with empty callbackUrl
            // and extReserved.
            JSONObject rstExtUserData = new JSONObject(new String(Base64.decode(extUserData, Base64.DEFAULT)));
            rstRequestId = rstExtUserData.optString("requestId");
            callbackUrl = rstExtUserData.optString("callbackUrl");
            extReserved = rstExtUserData.optString("extReserved");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        Log.d(TAG, "createProductPayRequest: requestId is [" + rstRequestId + "], callbackUrl is [" + callbackUrl + "], extReserved is [" + extReserved + "]");

        // assert
        if (rstRequestId.equals("")) {
            Log.e(TAG, "createProductPayRequest: requestId cannot be null! requestId is [" + rstRequestId + "]");
        }


        // Every field is filled before signing because the sign string is computed from the
        // request as it stands at that point.
        ProductPayRequest request = new ProductPayRequest();
        request.applicationID = mAppId;
        request.merchantId = mMerchantId;
        request.serviceCatalog = "X6";
        request.productNo = productId;
        request.sdkChannel = 1;
        request.merchantName = mCpName;
        // callback url for Server
        request.url = callbackUrl;
        request.extReserved = extReserved;
        // requestId comes from the caller's data, whereas getProductsDetails generates its own.
        request.requestId = rstRequestId;

        // sign the pay request with the private key
        request.sign = PaySignUtil.rsaSign(PaySignUtil.getStringForSign(request), mPrivKey);

        // Any field changed after the signing line would no longer match sign, so new fields must
        // be assigned above it.
        return request;
    }

    /**
     * Returns true once HMSAgent has the pay request; the outcome arrives later through
     * HuaweiPurchaseListener. An empty extUserData passes this check but fails as invalid JSON in
     * createProductPayRequest, so false still results.
     */
    public static boolean purchase(String productId, String extUserData) {
        if (productId == null || productId.isEmpty() || extUserData == null) {
            Log.e(TAG, "purchase: params cannot be null or empty!");
            return false;
        }

        // Checked here, unlike in getProductsDetails, so no pay request is sent before HMSAgent
        // has started.
        if (!mInitSuccess) {
            Log.e(TAG, "the channel didn't initialize");
            return false;
        }

        Log.d(TAG, "try purchase: productId = " + productId + ", extUserData = " + extUserData);
        final ProductPayRequest request = createProductPayRequest(productId, extUserData);
        if (request == null) {
            Log.e(TAG, "purchase: createProductPayRequest failed! Stop purchase!");
            return false;
        }

        HMSAgent.Pay.productPay(request, new ProductPayHandler() {
            @Override
            public void onResult(int rst, ProductPayResultInfo productPayResultInfo) {
                // purchase result
                Log.d(TAG, "purchase result = " + rst);

                // The listener always receives a filled HuaweiPurchaseInfo, taken from the result
                // when one is present and otherwise from the request.
                HuaweiPurchaseInfo business_purchase_info = new HuaweiPurchaseInfo();
                if (productPayResultInfo != null) {
                    Log.d(TAG, "copy purchase info from result");
                    business_purchase_info.setProductId(productPayResultInfo.getProductNo());
                    business_purchase_info.setRequestId(productPayResultInfo.getRequestId());
                    business_purchase_info.setOrderId(productPayResultInfo.getOrderID());
                    business_purchase_info.setCurrency(productPayResultInfo.getCurrency());
                    business_purchase_info.setCountry(productPayResultInfo.getCountry());
                    business_purchase_info.setMerchantId(productPayResultInfo.getMerchantId());
                    business_purchase_info.setSign(productPayResultInfo.getSign());
                    business_purchase_info.setTimeStamp(productPayResultInfo.getTime());
                } else {
                    // Without a result, productId, requestId and merchantId come from this call,
                    // and every other field is set to an empty string so that no field is null.
                    Log.d(TAG, "purchase result is null, try best to fill data");

                    // fill productId / requestId
                    // orderId / currency / country / timeStamp / sign / merchantId / success
                    business_purchase_info.setProductId(productId);
                    business_purchase_info.setRequestId(request.requestId);
                    business_purchase_info.setOrderId("");
                    business_purchase_info.setCurrency("");
                    business_purchase_info.setCountry("");
                    business_purchase_info.setMerchantId(mMerchantId);
                    business_purchase_info.setSign("");
                    business_purchase_info.setTimeStamp("");
                }

                // Only 0 means a confirmed payment; the next branch also reports success for three
                // other codes.
                if (rst == 0) {
                    HuaweiPurchaseListener.getInstance().success(business_purchase_info);
                } else if (rst == -1005 || rst == 30002 || rst == 30005) {
                    // if meet 3 kinds errors in below, just return success
                    //   1. ON_ACTIVITY_RESULT_ERROR
                    //   2. PAY_STATE_TIME_OUT
                    //   3. PAY_STATE_NET_ERROR
                    HuaweiPurchaseListener.getInstance().success(business_purchase_info);
                } else {
                    // Lookup order is pay codes, then general codes, then ERROR_UNKNOWN. For
                    // example, 30000 gives PAY_STATE_CANCEL, -1 gives PAY_STATE_FAILED, -1009 is
                    // only in the general table and gives EMPTY_PARAM, and 12345 gives
                    // ERROR_UNKNOWN.
                    String purchaseErrorInfo = "ERROR_UNKNOWN";
                    if (mPayErrorCode.containsKey(rst)) {
                        purchaseErrorInfo = mPayErrorCode.get(rst);
                    } else if (mErrorCode.containsKey(rst)) {
                        purchaseErrorInfo = mErrorCode.get(rst);
                    }
                    HuaweiPurchaseListener.getInstance().failed(purchaseErrorInfo, business_purchase_info);
                }
            }
        });

        // True means only that the pay request was submitted.
        return true;
    }

    /**
     * Starts an HMS game sign-in and reports through HuaweiLoginListener. HMSAgent may later call
     * onChange, which starts the whole login again.
     */
    public static void login() {
        Log.d(TAG, "login: ");
        // initialize() only rereads mInitSuccess and does not start HMSAgent. Here that flag is
        // false, so failed receives the name stored for -1000.
        if (!mInitSuccess) {
            if (initialize()) {
                login();
            } else {
                HuaweiLoginListener.getInstance().failed(mErrorCode.get(-1000));
            }
            return;
        }

        HMSAgent.Game.login(new LoginHandler() {
                                        @Override
                                        public void onResult(int retCode, GameUserData data) {
                                            try {
                                                // Success requires both retCode 0 and getIsAuth()
                                                // equal to 1. The level is passed on as a string, so
                                                // 5 becomes "5".
                                                if (retCode == 0) {
                                                    // process success login.
                                                    if (1 == data.getIsAuth()) {
                                                        // 登录成功
                                                        Log.d(TAG, "onResult: login huawei service success."
                                                                + " playerId is [" + data.getPlayerId()
                                                                + "], displayName is [" + data.getDisplayName()
                                                                + "], playerLevel is [" + data.getPlayerLevel()
                                                                + "], timeStamp is [" + data.getTs()
                                                                + "]");

                                                        String playerId = data.getPlayerId();
                                                        String displayName = data.getDisplayName();
                                                        int playerLevel = data.getPlayerLevel();
                                                        String timeStamp = data.getTs();
                                                        String gameAuthSign = data.getGameAuthSign();

                                                        HuaweiLoginListener.getInstance().success(playerId, displayName, "" + playerLevel,
                                                                timeStamp, gameAuthSign);
                                                    } else {
                                                        // 登录失败
                                                        Log.d(TAG, "onResult: login huawei service success. BUT isAuth is 0!");
                                                    }
                                                } else {
                                                    // Login failed, gameStatus will tell you wht happened
                                                    if (mGameStatusCode.containsKey(retCode)) {
                                                        // Game status codes take precedence over general
                                                        // codes: 7004 yields GAME_STATE_USER_CANCEL_LOGIN,
                                                        // -1006 falls through to REQUEST_REPEATED, and
                                                        // anything else yields ERROR_UNKNOWN.
                                                        HuaweiLoginListener.getInstance().failed(mGameStatusCode.get(retCode));
                                                    } else if (mErrorCode.containsKey(retCode)) {
                                                        HuaweiLoginListener.getInstance().failed(mErrorCode.get(retCode));
                                                    } else {
                                                        // other exception
                                                        HuaweiLoginListener.getInstance().failed("ERROR_UNKNOWN");
                                                    }
                                                }
                                            } catch (NullPointerException e) {
                                                // Reached, for example, when retCode is 0 but data
                                                // is null. It is reported as ERROR_NULL_POINTER so
                                                // that the listener still gets an answer.
                                                e.printStackTrace();
                                                HuaweiLoginListener.getInstance().failed("ERROR_NULL_POINTER");
                                            }
                                        }

                                        @Override
                                        public void onChange() {
                                            // Starts a fresh login through the same initialization
                                            // check instead of reusing this handler.
                                            HuaweiApi.login();
                                        }
                                    }
                , 1
        );
    }

    /**
     * Sends rank, role, area and society to HMSAgent as one GamePlayerInfo. The save result is
     * only logged, and no listener is called.
     */
    public static void setUserInfo(String rank, String role, String area, String society) {
        if (rank == null || role == null || area == null || society == null ||
                rank.isEmpty() || role.isEmpty() || area.isEmpty() || society.isEmpty()) {
            Log.e(TAG, "setUserInfo: params cannot be null!" + rank + " " + role + " " + area + " " + society);
        }
        GamePlayerInfo playerInfo = new GamePlayerInfo();
        playerInfo.rank = rank;
        playerInfo.role = role;
        playerInfo.area = area;
        playerInfo.sociaty = society;
        HMSAgent.Game.savePlayerInfo(playerInfo, new SaveInfoHandler() {
            @Override
            public void onResult(int rst) {
                Log.d(TAG, "onResult: save player info rst [" + rst + "]");
            }
        });
    }

    /**
     * Only logs. No HMSAgent state or static field is released, so mInitSuccess and the stored ids
     * stay set.
     */
    public static void destroy() {
        Log.d(TAG, "destroy: ");
    }
}
