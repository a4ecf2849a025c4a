// Stand-in for the Facebook SDK's FacebookDialogBase: show starts the dialog's activity with the content; its result Intent goes to the registered callback.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.ShareModel;

import java.util.function.Function;

public abstract class FacebookDialogBase<CONTENT extends ShareModel, RESULT> {
    private final Activity activity;
    private final int requestCode;
    private final String action;

    FacebookDialogBase(Activity activity, int requestCode, String action) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.action = action;
    }

    /** The success value made from the result Intent's extras. */
    abstract RESULT result(Bundle extras);

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback) {
        callbackManager.register(requestCode, callback, new Function<Bundle, RESULT>() {
            public RESULT apply(Bundle extras) {
                return result(extras);
            }
        });
    }

    public void show(CONTENT content) {
        CallbackManager.start(activity, requestCode, action, content.params);
    }
}
