/*
 * Links native store code with the Java billing flow in GameActivity. Native code calls these
 * static methods, which mostly post work to the UI thread. The native methods carry results back:
 * nonce status, purchase data to verify and transaction failures. init registers with native code
 * through initJNI, and purge queues releaseJNI on the GL threads.
 */
package com.minelor.engine.utils.store;

import com.minelor.engine.GameActivity;
import com.minelor.engine.R;
import com.minelor.engine.consts.GameConfig;
import com.minelor.engine.consts.PlatformChannel;
import com.minelor.engine.utils.system.DebugUtil;

/**
 * Provide a set of interfaces which can be invoked by native codes (JNIs).
 */
public class StoreUtils {
    private static final boolean DEBUG = true;
    private static final String TAG = "StoreUtils";
    private static boolean isStart = false;

    public static void init() {
        StoreUtils.initJNI();
    }

    public static native void getSecureNonce(boolean isSuccess);

    public static native void verifyPurchase(String signedData, String signature, String purchaseToken);

    public static native void transactionFailed(boolean isError);

    private static native void initJNI();

    private static native void releaseJNI();

    public static String getProductPrice(String product_id) {
        String price = "";
        try {
            // An id present in mHashMap returns its cached price, and an absent id returns the
            // localized billing-not-supported string. Any exception, such as a null gameActivity,
            // yields Price not defined.
            if (GameActivity.gameActivity.mHashMap.get(product_id) != null) {
                price = GameActivity.gameActivity.mHashMap.get(product_id);
            } else {
                price = GameActivity.gameActivity
                        .getString(R.string.dialog_title_billing_not_supported);
            }

        } catch (Exception e) {
            DebugUtil.LogException("StoreUtils", e);
            price = "Price not defined";
        }

        return price;
    }

    public static void buy(final String product) {
        DebugUtil.LogDebug("dev", "Buy product: " + product);
        // Only the gp_android channel acts. On any other channel the call returns with no purchase
        // and no transactionFailed callback.
        if (GameConfig.getPlatformChannel().equals(
                PlatformChannel.gp_android)) {
            // With Google billing unsupported, native code is told of the failure first, and
            // dialog 6 is then shown on the UI thread.
            if (GameConfig.isSupportGoogleBilling()) {
                GameActivity.gameActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        GameActivity.gameActivity.BuyItem(product);
                    }
                });
            } else {
                // just in case
                StoreUtils.transactionFailed(true);
                GameActivity.gameActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        GameActivity.gameActivity
                                .showDialog(6);
                    }
                });
                return;
            }
        }
    }

    /**
     * Returns true for gp_android without checking for an actual pending purchase, and false for
     * every other channel.
     */
    public static boolean hasPendingTransaction() {
        if (GameConfig.getPlatformChannel().equals(
                PlatformChannel.gp_android)) {
            return true;
        } else {
            return false;
        }
    }

    public static void queryNotFinishItem() {

        // isStart is set before the billing check, so only the first call can schedule queryItem.
        // If billing is unsupported at that point, later calls still do nothing, and nothing here
        // resets the flag.
        if (isStart == false) {
            isStart = true;

            GameActivity.gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (GameConfig.isSupportGoogleBilling()) {
                        GameActivity.gameActivity.queryItem();
                    }
                }
            });

        }
    }

    public static void getPurchaseInformation(final String nonce) {
        if (nonce != null && nonce.length() != 0) {
            // The nonce is parsed only for logging. A value that is not a decimal long leaves
            // securetoken at 0, and null or empty input skips everything.
            long securetoken = 0;
            try {
                securetoken = Long.parseLong(nonce);
            } catch (Exception e) {
                DebugUtil.LogException("StoreUtils", e);
            }

            if (DEBUG) {
                DebugUtil.LogInfo(
                        "StoreUtils", "native get sercure nonce: " + securetoken);
            }
        }
    }

    public static void ConfirmTransactionCompleted() {
        GameActivity.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameActivity.gameActivity.ComfirOrder();
            }
        });

    }

    public static void purge() {
        // Release the native store on the GL threads via queueEvent.
        Runnable releaseTask = new Runnable() {
            @Override
            public void run() {
                StoreUtils.releaseJNI();
            }
        };
        // If both uGLThread and mGLView exist, releaseTask is queued on each and releaseJNI runs
        // twice. With no activity, nothing is queued.
        if (GameActivity.gameActivity != null) {
            if (GameActivity.gameActivity.uGLThread != null) {
                GameActivity.gameActivity.uGLThread.queueEvent(releaseTask);
            }
            if (GameActivity.gameActivity.mGLView != null) {
                GameActivity.gameActivity.mGLView.queueEvent(releaseTask);
            }
        }
    }

}
