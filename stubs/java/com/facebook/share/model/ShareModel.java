// Stand-in for the Facebook SDK's ShareModel: what a dialog shows, kept as the params it sends.
package com.facebook.share.model;

import android.os.Bundle;

/**
 * An abstract class holding params here; in the SDK, ShareModel is an interface that extends
 * Parcelable.
 */
public abstract class ShareModel {
    public final Bundle params;

    ShareModel(Bundle params) {
        this.params = params;
    }
}
