// Stand-in for the Facebook SDK's AppInviteDialog: the invite activity; a RESULT_OK answers its Intent's extras as the data.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog extends FacebookDialogBase<AppInviteContent, AppInviteDialog.Result> {
    public static class Result {
        private final Bundle data;

        Result(Bundle data) {
            this.data = data;
        }

        public Bundle getData() {
            return data;
        }
    }

    public AppInviteDialog(Activity activity) {
        super(activity, 0xface + 1, "com.facebook.APP_INVITE");
    }

    /** The web dialog is the fallback where the Facebook app is missing, so it always can. */
    public static boolean canShow() {
        return true;
    }

    Result result(Bundle extras) {
        return new Result(extras);
    }
}
