package com.minelor.engine.utils.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.dalvolin.gamemaster.GameMaster;

/**
 * acceleration network manager
 */
public class NetworkAccelerationManager
{
    private static final String TAG = "NetworkAccelerationManager";
    /**
     * Returned by isNetworkAccelerationReady.
     */
    private boolean mIsNetworkAccelerationReady = false;
    private Context mContext = null;
    private String mAccelerationIP = "";
    private NetworkAccelerationStatusListener mListener = null;

    private static NetworkAccelerationManager mInstance = null;

    public static NetworkAccelerationManager getInstance()
    {
        if (NetworkAccelerationManager.mInstance == null)
        {
            NetworkAccelerationManager.mInstance = new NetworkAccelerationManager();
        }
        return NetworkAccelerationManager.mInstance;
    }

    private NetworkAccelerationManager()
    {
    }

    /**
     * NetworkAccelerationStatusListener.
     */
    public interface NetworkAccelerationStatusListener
    {
        void networkAccelerationReady();
    }

    /**
     * notify network acceleration ready.
     */
    private void notifyNetworkAccelerationReady()
    {
        // notify network acceleration initialized
        this.mIsNetworkAccelerationReady = true;
        if (this.mListener != null && this.mContext != null) {
            // An empty IP skips setting the game server IP.
            if (this.mAccelerationIP.length() > 0) {
                this.setNetworkAccelerationIP(mAccelerationIP);
            }

            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The listener is always invoked on the UI thread, whichever thread called
                    // notify.
                    NetworkAccelerationManager.this.mListener.networkAccelerationReady();
                }
            });
        }
    }

    /**
     * make network acceleration can be used.
     */
    private void readyNetworkAcceleration()
    {
        // Waits for node detection, then notifies the listener exactly once, whether detection
        // succeeded or timed out.
        if (!GameMaster.isNodeDetectSucceed()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Post-decrement from 8 gives 8 checks (i = 8 down to 1), about 8 seconds at
                    // most.
                    int i = 8;
                    while (i-- > 0) {
                        if (GameMaster.isNodeDetectSucceed()) {
                            Log.i(TAG, "node detect succ");
                            NetworkAccelerationManager.this.notifyNetworkAccelerationReady();
                            return;
                        }

                        // An interrupt only cuts this sleep short; the loop keeps counting down.
                        try {
                            Log.i(TAG, "wait node detect...");
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // it is timeout, but we should call notify
                    NetworkAccelerationManager.this.notifyNetworkAccelerationReady();
                }
            }).start();
        } else {
            // Detection already succeeded, so notify runs on the calling thread.
            this.notifyNetworkAccelerationReady();
        }
    }

    /**
     * init network acceleration.
     *
     * @param context    Context
     * @param listener   NetworkAccelerationStatusListener
     * @param gameId     game id
     * @param sdkKey     sdk key
     * @param gameKey    game key
     * @param blockGames need blcok games name, separate by ,
     *
     * @return true on success, otherwise false.
     */
    public boolean init(Context context, NetworkAccelerationStatusListener listener, int gameId, String sdkKey, String gameKey, String blockGames)
    {
        // Context and listener are stored before GameMaster.init, so they stay set even when init
        // fails.
        this.mContext = context;
        this.mListener = listener;

    	int ret = GameMaster.init(context, gameId, sdkKey, gameKey, blockGames);
        Log.i(TAG, "init ret:" + ret);
        // Any non-negative result counts as success; negative values mean failure.
        if (ret >= 0) {
            return true;
        }
        return false;
    }

    /**
     * start network acceleration service.
     */
    public void startNetworkAcceleration()
    {
        // 开始请求加速服务
        GameMaster.start(0);
        this.readyNetworkAcceleration();
    }

    /**
     * stop network acceleration service.
     */
    public void stopNetworkAcceleration()
    {
        GameMaster.stop();
    }

    /**
     * notify app onPause, we need notify network acceleration service do
     * something.
     */
    public void onPause()
    {
        // Call from the Activity's onPause, paired with onResume below.
        GameMaster.gameBackground();
    }

    /**
     * notify app onResume, we need notify network acceleration service do
     * something.
     */
    public void onResume()
    {
        GameMaster.gameForeground();
    }

    /**
     * set network acceleration time out.
     *
     * @param max_wait_sec max wait time, unit is second.
     */
    public void setNetworkAccelerationTimeOut(int max_wait_sec)
    {
        // Passed through as seconds, with no conversion.
        GameMaster.setLong(308, max_wait_sec);
    }

    public void setNetworkAccelerationIP(String ip)
    {
        // 设置游戏Server IP
        GameMaster.setGameServerIP(ip);
    }

    /**
     * is network acceleration service ready.
     *
     * @return true if acceleration ready, otherwise false.
     */
    public boolean isNetworkAccelerationReady()
    {
        return this.mIsNetworkAccelerationReady;
    }
}
