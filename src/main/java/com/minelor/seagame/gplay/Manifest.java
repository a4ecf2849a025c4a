/*
 * Permission name constants for this application package: one for C2D messages and one for SDK
 * use.
 */
package com.minelor.seagame.gplay;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.minelor.seagame.gplay.permission.C2D_MESSAGE";
        public static final String googleplay = "com.dalvolin.permission.USE_SDK.com.minelor.seagame.gplay.googleplay";
    }
}
