// Stand-in for the Facebook SDK's CallbackManager: starts the login or dialog activity and hands its result Intent to the callback registered for that request code.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class CallbackManager {
    private final Map<Integer, FacebookCallback<Object>> callbacks = new HashMap<Integer, FacebookCallback<Object>>();
    private final Map<Integer, Function<Bundle, ?>> results = new HashMap<Integer, Function<Bundle, ?>>();

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** Starts the activity that asks the person, with the app id and params as extras. */
    public static void start(Activity activity, int requestCode, String action, Bundle params) {
        Intent intent = new Intent(action).putExtras(params).putExtra("app_id", FacebookSdk.getApplicationId());
        activity.startActivityForResult(intent, requestCode);
    }

    /** The latest callback for requestCode wins; result makes its success value from the result's extras. */
    @SuppressWarnings("unchecked")
    public <R> void register(int requestCode, FacebookCallback<R> callback, Function<Bundle, R> result) {
        callbacks.put(requestCode, (FacebookCallback<Object>) callback);
        results.put(requestCode, result);
    }

    /** An "error" extra fails, RESULT_OK succeeds, anything else is a cancel. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookCallback<Object> callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        Bundle extras = data == null || data.getExtras() == null ? new Bundle() : data.getExtras();
        if (extras.containsKey("error")) {
            callback.onError(new FacebookException(extras.getString("error")));
        } else if (resultCode == Activity.RESULT_OK) {
            callback.onSuccess(results.get(requestCode).apply(extras));
        } else {
            callback.onCancel();
        }
        return true;
    }
}
