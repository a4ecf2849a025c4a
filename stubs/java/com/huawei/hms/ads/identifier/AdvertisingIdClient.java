// Stand-in for Huawei HMS's advertising-id (OAID) client: answers the id a test set, else fails as without HMS Core.
package com.huawei.hms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {
    /** The device's OAID, set by a test; null means HMS Core is not available. */
    public static volatile String advertisingId;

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
        String id = advertisingId;
        if (id == null) {
            throw new IOException("HMS Core not available");
        }
        return new Info(id);
    }
}
