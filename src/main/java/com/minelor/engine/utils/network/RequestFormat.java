/*
 * The constant order is the engine's numbering, so reordering changes what each number means.
 */
package com.minelor.engine.utils.network;

/**
 * Which callback an answer goes to. UNKNOWN takes the format from the Content-Type. The engine
 * passes the ordinal.
 */
public enum RequestFormat {
    EXT_HTTP_UNKNOWN,
    EXT_HTTP_JSON,
    EXT_HTTP_TEXT,
    EXT_HTTP_BINARY;

    public static RequestFormat valueOf(int format) {
        // Numbers out of range, e.g. 4 or -1, fall back to UNKNOWN.
        return format >= 0 && format < values().length ? values()[format] : EXT_HTTP_UNKNOWN;
    }
}
