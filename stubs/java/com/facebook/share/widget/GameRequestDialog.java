// Stand-in for the Facebook SDK's GameRequestDialog: the game request activity; a RESULT_OK answers its Intent's "request" extra as the request id.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {
    /**
     * Only the request id here; the SDK's Result also gives the request's recipients.
     */
    public static class Result {
        private final String requestId;

        Result(String requestId) {
            this.requestId = requestId;
        }

        public String getRequestId() {
            return requestId;
        }
    }

    public GameRequestDialog(Activity activity) {
        super(activity, 0xface + 2, "com.facebook.GAME_REQUEST");
    }

    /** The web dialog is the fallback where the Facebook app is missing, so it always can. */
    public boolean canShow(GameRequestContent content) {
        return true;
    }

    Result result(Bundle extras) {
        return new Result(extras.getString("request"));
    }
}
