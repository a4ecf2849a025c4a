// Stand-in for the network-acceleration SDK's GameMaster: keeps the keys, start/stop, foreground state, settings and game server IP; init succeeds with an SDK key, node detection succeeds unless a test says otherwise.
package com.dalvolin.gamemaster;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GameMaster {
    /** Whether node detection has succeeded; a test may set it false. */
    public static volatile boolean nodeDetectSucceed = true;
    /** init's arguments as {gameId, sdkKey, gameKey, blockGames}. */
    public static Object[] initArgs;
    public static volatile boolean started;
    public static volatile boolean foreground = true;
    public static volatile String gameServerIP;
    public static final Map<Integer, Long> settings = new HashMap<Integer, Long>();

    public static int init(Context context, int gameId, String sdkKey, String gameKey, String blockGames) {
        initArgs = new Object[] {gameId, sdkKey, gameKey, blockGames};
        return sdkKey.isEmpty() ? -1 : 0;
    }

    public static boolean isNodeDetectSucceed() {
        return nodeDetectSucceed;
    }

    public static void start(int mode) {
        started = true;
    }

    public static void stop() {
        started = false;
    }

    public static void gameForeground() {
        foreground = true;
    }

    public static void gameBackground() {
        foreground = false;
    }

    public static void setLong(int key, long value) {
        settings.put(key, value);
    }

    public static void setGameServerIP(String ip) {
        gameServerIP = ip;
    }
}
