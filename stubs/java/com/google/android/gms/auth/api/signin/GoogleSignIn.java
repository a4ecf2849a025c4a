// Stand-in for Google Sign-In: reads the account (extras "id", "idToken", "email") or the failure (extra "statusCode") from the picker's answer, and keeps the signed-in account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    /** The account of the last successful sign-in, null after sign-out. */
    public static volatile GoogleSignInAccount signedInAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedInAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data != null && data.hasExtra("statusCode")) {
            return Tasks.forException(new ApiException(data.getIntExtra("statusCode", 0)));
        }
        // A missing Intent or id gives a null result here, where Play services fails the task with
        // an ApiException.
        if (data == null || data.getStringExtra("id") == null) {
            return Tasks.forResult(null);
        }
        signedInAccount = new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("idToken"), data.getStringExtra("email"));
        return Tasks.forResult(signedInAccount);
    }
}
