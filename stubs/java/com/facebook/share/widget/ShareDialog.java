// Stand-in for the Facebook SDK's ShareDialog: the share activity; a RESULT_OK answers its Intent's "postId" extra.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog extends FacebookDialogBase<ShareLinkContent, Sharer.Result> {
    public ShareDialog(Activity activity) {
        super(activity, 0xface + 3, "com.facebook.SHARE");
    }

    Sharer.Result result(Bundle extras) {
        return new Sharer.Result(extras.getString("postId"));
    }
}
