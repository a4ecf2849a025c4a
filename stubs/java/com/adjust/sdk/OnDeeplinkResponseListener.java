// Stand-in for the Adjust SDK's deferred deep link listener: true lets the SDK open the link.
package com.adjust.sdk;

import android.net.Uri;

public interface OnDeeplinkResponseListener {
    boolean launchReceivedDeeplink(Uri deeplink);
}
