/*
 * Wraps Google Play Billing in static methods whose results go to a registered listener or to
 * native code. Initialize builds one shared BillingClient and connects it; InitStatus records
 * progress, and GetProductList and QueryPurchase poll every 300 ms while it is Initializing. A
 * successful product query fills mSkuDetails, which LaunchPurchase searches, so products must be
 * fetched before any purchase. Purchases from the billing flow and from QueryPurchase both pass
 * through mPurchasesUpdatedListener, which consumes purchased items and reports each one. Every
 * callback is posted to the activity's UI thread and goes to mListener if set, otherwise to the
 * native methods.
 */
package com.minelor.store.billing.google;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.minelor.store.PFPay;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GooglePayApi {

    private static Activity mActivity;
    /**
     * Progress of Initialize: Uninitialized until it runs, Initializing until the setup callback,
     * then success or failed; GetProductList and QueryPurchase branch on this value.
     */
    private static final int Uninitialized = -1;
    private static final int Initializing = 0;
    private static final int InitializedSuccess = 1;
    private static final int Initializedfailed = 2;
    private static int InitStatus = Uninitialized;
    private static final String TAG = "GooglePayApi";

    private static BillingClient mBillingClient;
    private static boolean isInitSuccess;
    /**
     * Result of the last successful product query, replaced whole each time and set to null after
     * a failed query; LaunchPurchase can only buy SKUs found here.
     */
    private static List<SkuDetails> mSkuDetails;
    /**
     * Set by LaunchPurchase; DoBuyCallback sends this and CurrentTGSRequestId as details and
     * signature when a result has no Purchase object.
     */
    private static String CurrentProductId = "";
    private static String CurrentTGSRequestId = "";
    private static GooglePayApiListener mListener;

    public interface GooglePayApiListener{
        void InitCallback(boolean isSuccess, String responseMessage);
        void GetListCallback(boolean isSuccess, String responseMessage, String prodList);
        void BuyCallback(boolean isSuccess, String responseMessage, String details,String signature);
    }

    public static void SetGooglePayApiListener(GooglePayApiListener listener){
        mListener = listener;
    }

    public static void SetMainActivity(Activity aActivity){
        // Keeps only the first non-null activity; later calls are ignored.
        if(mActivity == null && aActivity != null)
            mActivity = aActivity;
    }
    /**
     * Falls back to PFPay's main activity and caches it; returns null if neither source has one.
     */
    protected static Activity GetActivity(){
        if(mActivity == null)
            mActivity = PFPay.getMainActivity();

        if(mActivity == null)
            Log.e(TAG,"GetActivity: mActivity is empty!");
        return mActivity;
    }

    public static void Initialize() {
        Log.d(TAG, "Init: ");

        // Set before the client is built so that product or purchase queries made during
        // connection wait instead of failing.
        InitStatus = Initializing;

        try{
             // Results of launchBillingFlow arrive at mPurchasesUpdatedListener.
             mBillingClient = BillingClient.newBuilder(GetActivity()).setListener(mPurchasesUpdatedListener).enablePendingPurchases().build();
            /**connect Google Play**/
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Repeated OK setups report success only once until a disconnect. Failures
                        // are reported every time.
                        if(!isInitSuccess){
                            DoInitCallback(true,billingResult.getDebugMessage(),billingResult.getResponseCode()+"");
                        }
                        isInitSuccess = true;
                        InitStatus = InitializedSuccess;
                    }else{
                        DoInitCallback(false, billingResult.getDebugMessage(), billingResult.getResponseCode()+"");
                        InitStatus = Initializedfailed;
                    }
                }
                @Override
                public void onBillingServiceDisconnected() {

                    // Reports failure but leaves InitStatus as it was. The next OK setup reports
                    // success again.
                    isInitSuccess = false;
                    DoInitCallback(false,"Disconnected","Please Try to restart");
                }
            });
        }catch (Exception e){
            Log.e(TAG, "Initialize: erreor"+e.toString());
        }


    }

    private static PurchasesUpdatedListener mPurchasesUpdatedListener =
            new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult,
                                               List<Purchase> purchases) {
                    String debugMsg = billingResult.getResponseCode() + ":" + billingResult.getDebugMessage();
                    // One flag covers the whole list, so a non-OK response with a non-null list
                    // reports every purchase in it as failed.
                    boolean isSuccess =(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null);
                    if(purchases != null){
                        for(Purchase purchase : purchases){
                            // Only PURCHASED items are consumed; others, such as pending ones, are
                            // still reported below with the same flag. Consumption runs
                            // asynchronously and its outcome does not delay or change the buy
                            // callback.
                            if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                                /**consume the purchase**/
                                handlePurchase(purchase);
                            }
                            DoBuyCallback(isSuccess, debugMsg, purchase);
                        }
                    }else{
                        Log.d(TAG, "onPurchasesUpdated: purchases empty!");
                        // A null list gives a single callback with no Purchase, so DoBuyCallback
                        // falls back to the product and request ids saved by LaunchPurchase.
                        DoBuyCallback(isSuccess, debugMsg, null);
                    }


                }
            };

    private static SkuDetailsResponseListener mSkuDetailsResponseListener = new SkuDetailsResponseListener() {
        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList){
            String debugMsg = billingResult.getResponseCode() + ":" + billingResult.getDebugMessage();
            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                /**get product list success**/
                mSkuDetails = skuDetailsList;
                for(SkuDetails sku: skuDetailsList){
                    Log.d(TAG, "onSkuDetailsResponse:sku = " + sku.getOriginalJson());
                }
                DoGetProductsCallback(true, debugMsg, skuDetailsList);
            }else{
                // Clearing the cache makes LaunchPurchase fail with "Product list is empty!" until
                // a query succeeds.
                mSkuDetails = null;
                DoGetProductsCallback(false, debugMsg, new ArrayList<SkuDetails>());
            }

        }
    };


    public static void GetProductList(List<String> skuList) {
        Log.d(TAG, "GetProductList: "+skuList.toString());
        // Only InitializedSuccess reaches the query, which asks for INAPP SKUs only. A disconnect
        // leaves InitStatus unchanged, so the query still goes ahead after one.
        if(InitStatus == Initializing){
            GetProductListWaitInitSuccess(skuList);
        }else if(InitStatus == Initializedfailed){
            // A null list makes DoGetProductsCallback send "" as the product data.
            DoGetProductsCallback(false,"initialize failed",null);
        }else if(InitStatus == Uninitialized){
            DoGetProductsCallback(false,"Not initialized yet",null);
        }
        else{
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
            mBillingClient.querySkuDetailsAsync(params.build(),mSkuDetailsResponseListener);
        }

    }
    /**
     * Each round schedules a new Timer 300 ms ahead; once the status leaves Initializing,
     * GetProductList runs again on the timer's thread and dispatches on the final status.
     */
    private static void GetProductListWaitInitSuccess(final List<String> skuList){
        if(InitStatus == Initializing){
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    GetProductListWaitInitSuccess(skuList);
                }
            },300);
        }else{
            GetProductList(skuList);
        }
    }

    public static void LaunchPurchase(String current_product_id,String tgs_account_id, String tgs_request_id){
        SkuDetails current = null;
        if(mSkuDetails == null){
            DoBuyCallback(false,"Product list is empty!",null);
            return;
        }
        // The loop does not stop at a match, so if the cache held a SKU twice the last entry would
        // be used.
        for(SkuDetails sku: mSkuDetails){
            if(sku.getSku().equals(current_product_id)){
                current = sku;
            }
        }
        if(current == null){
            DoBuyCallback(false,"Product is not exist!",null);
            return;
        }else{
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setObfuscatedAccountId(tgs_account_id).setSkuDetails(current).setObfuscatedProfileId(tgs_request_id).build();
            Log.d(TAG, "LaunchPurchase: current = " + current.getOriginalJson());
            mBillingClient.launchBillingFlow(GetActivity(), billingFlowParams);
            // Recorded after the flow is launched, for use by DoBuyCallback when the result
            // carries no Purchase.
            CurrentProductId = current_product_id;
            CurrentTGSRequestId = tgs_request_id;
        }
    }


    public static void QueryPurchase(){

        Log.d(TAG, "QueryPurchase: !!");

        // Waits for initialization the same way as GetProductListWaitInitSuccess, retrying every
        // 300 ms.
        if(InitStatus == Initializing){
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    QueryPurchase();
                }
            },300);
        }else if(InitStatus == InitializedSuccess){
            try{
                Log.d(TAG, "QueryPurchase: !!");
                // INAPP and then SUBS are each queried twice, once for the result and once for the
                // list; both sets go through mPurchasesUpdatedListener, so purchased items are
                // consumed and every item is reported like a new purchase.
                BillingResult billingResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP).getBillingResult();
                List<Purchase> purchaseList = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
                mPurchasesUpdatedListener.onPurchasesUpdated(billingResult,purchaseList);
                BillingResult r1 = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS).getBillingResult();
                List<Purchase> p1 = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS).getPurchasesList();
                mPurchasesUpdatedListener.onPurchasesUpdated(r1,p1);
            }catch (Exception e){

            }
        }else{
            // Uninitialized or failed: only logged, no callback is sent.
            Log.d(TAG, "QueryPurchase: error!! InitStatus = "+InitStatus);
        }

    }

    private static void handlePurchase(Purchase purchase){
        Log.d(TAG, "handlePurchase: start");


        // The purchase token identifies what to consume; consuming lets the same in-app product be
        // bought again.
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                // Only success is logged; a failed consume sends no callback.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "onConsumeResponse: success");
                }
            }
        };

        mBillingClient.consumeAsync(consumeParams, listener);



    }


    private static  void DoInitCallback(final boolean isSuccess, final String responseMessage, final String responseCode){

        // Posted to the UI thread; mListener takes precedence, and an exception from the native
        // call is logged rather than thrown.
        GetActivity().runOnUiThread(new Runnable() {
            public void run() {
                if(mListener != null){
                    mListener.InitCallback(isSuccess,responseMessage);
                }else{
                    try {
                        InitCallback(isSuccess, responseMessage);
                    }catch (Exception e){
                        Log.e(TAG, "DoInitCallback: "+e.toString() );
                    }
                }
            }
        });
    }
    private static void DoGetProductsCallback(final boolean isSuccess, final String responseMessage, final List<SkuDetails> skuDetailsList){

        GetActivity().runOnUiThread(new Runnable() {
            public void run() {
                // Each SKU's JSON is joined by List.toString, so two SKUs give "[{...}, {...}]"; a
                // null or empty list leaves data as "".
                String data = "";
                if(skuDetailsList != null && skuDetailsList.size() > 0){
                    List<String> skudetails = new ArrayList<>();
                    for(SkuDetails sku: skuDetailsList){
                        skudetails.add(sku.getOriginalJson());
                    }
                    data = skudetails.toString();
                    Log.d(TAG, "DoGetProductsCallback: data = "+data);
                }
                if(mListener != null){
                    mListener.GetListCallback(isSuccess, responseMessage,data);
                }else{
                    try{
                        GetProductListCallback(isSuccess, responseMessage,data);
                    }catch(Exception e){
                        Log.e(TAG, "DoGetProductsCallback: "+e.toString() );
                    }
                }

            }
        });
    }
    private static void DoBuyCallback(final boolean isSuccess, final String responseMessage, final Purchase purchase){
        GetActivity().runOnUiThread(new Runnable() {
            public void run() {
                String details = "",signature = "";
                // No Purchase, as after a null list or a failed LaunchPurchase: the saved product
                // id and request id stand in for details and signature.
                if (purchase == null){
                    details = CurrentProductId;
                    signature = CurrentTGSRequestId;
                }else{
                    details = purchase.getOriginalJson();
                    signature = purchase.getSignature();
                }
                // Same routing as the other callbacks: the listener if set, otherwise the native
                // method with exceptions logged.
                if(mListener != null){
                    mListener.BuyCallback(isSuccess, responseMessage,details,signature);
                }else{
                    try{
                        BuyCallback(isSuccess, responseMessage,details,signature);
                    }catch(Exception e){
                        Log.e(TAG, "DoBuyCallback: "+e.toString() );
                    }
                }
            }
        });
    }

    /**
     * Reports availability unconditionally, without checking the device.
     */
    public static boolean checkAvailableOnThisDevice() {
        return true;
    }

    /**
     * Only logs.
     */
    public static void onResume() {
        Log.d(TAG, "onResume: ");
    }


    /**
     * Native receivers, bound through JNI, used when no listener has been set.
     */
    public static native void InitCallback(boolean isSuccess, String responseMessage);
    public static native void GetProductListCallback(boolean isSuccess, String responseMessage,String prodList);
    public static native void BuyCallback(boolean isSuccess, String responseMessage, String details,String signature);
}
