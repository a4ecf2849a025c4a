// Stand-in for Google Play services' advertising-id client: answers the id a test set, else fails as without Play services.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.os.Looper;

import java.io.IOException;

public class AdvertisingIdClient {
    /** The device's advertising id, set by a test; null means Play services is not available. */
    public static volatile String advertisingId;

    /**
     * Only the id here; Play services' Info also tells whether limit ad tracking is enabled.
     */
    public static class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        String id = advertisingId;
        if (id == null) {
            throw new IOException("Google Play services not available");
        }
        return new Info(id);
    }
}
