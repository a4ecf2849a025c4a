// Stand-in for the Facebook SDK's ShareLinkContent: the link, title, description and image of a shared link.
package com.facebook.share.model;

import android.net.Uri;
import android.os.Bundle;

public class ShareLinkContent extends ShareModel {
    ShareLinkContent(Bundle params) {
        super(params);
    }

    public static class Builder {
        private final Bundle params = new Bundle();

        public Builder setContentTitle(String contentTitle) {
            params.putString("title", contentTitle);
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            params.putString("description", contentDescription);
            return this;
        }

        /**
         * A null Uri throws a NullPointerException here and in setImageUrl, where the SDK builder
         * just stores the value.
         */
        public Builder setContentUrl(Uri contentUrl) {
            params.putString("href", contentUrl.toString());
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            params.putString("picture", imageUrl.toString());
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(params);
        }
    }
}
