// Stand-in for the Facebook SDK's AppInviteContent: the app link and preview image of an invite.
package com.facebook.share.model;

import android.os.Bundle;

public class AppInviteContent extends ShareModel {
    AppInviteContent(Bundle params) {
        super(params);
    }

    /**
     * Only the app link and preview image can be set here; the SDK builder also has
     * setPromotionDetails.
     */
    public static class Builder {
        private final Bundle params = new Bundle();

        public Builder setApplinkUrl(String applinkUrl) {
            params.putString("app_link_url", applinkUrl);
            return this;
        }

        public Builder setPreviewImageUrl(String previewImageUrl) {
            params.putString("preview_image_url", previewImageUrl);
            return this;
        }

        public AppInviteContent build() {
            return new AppInviteContent(params);
        }
    }
}
