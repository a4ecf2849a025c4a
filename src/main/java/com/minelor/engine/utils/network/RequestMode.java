/*
 * The ordinal is the number the engine sends, so the constants must keep their order.
 */
package com.minelor.engine.utils.network;

/**
 * How ExtHttpConnection treats an answer: in memory (JSON decrypted unless NOT_ENCRYPT) or saved
 * to a file. The engine passes the ordinal.
 */
public enum RequestMode {
    EXT_HTTP_MODE_NORMAL,
    EXT_HTTP_MODE_NOT_ENCRYPT,
    EXT_HTTP_MODE_DOWNLOAD;

    public static RequestMode valueOf(int mode) {
        // Numbers out of range, e.g. 3, mean NORMAL.
        return mode >= 0 && mode < values().length ? values()[mode] : EXT_HTTP_MODE_NORMAL;
    }
}
