/*
 * Short-lived activity that exists only to host the Google sign-in screen. On its first start it
 * launches the sign-in intent. When that screen returns, it reports the account id, ID token and
 * email to native code, or three nulls on any failure, and then finishes.
 */
package com.minelor.googleplay;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GooglePlayActivity extends Activity
{
    // Set once the sign-in screen is opened: onStart runs again when it returns, before onActivityResult.
    private boolean mSignInStarted = false;

    protected void onStart()
    {
        super.onStart();
        if (mSignInStarted)
        {
            return;
        }
        mSignInStarted = true;

        GoogleSignInClient signInClient = GooglePlayInterface.getGoogleSignInClient();
        if (signInClient != null)
        {
            Intent signInIntent = signInClient.getSignInIntent();
            // This is the only request the activity makes, so onActivityResult treats any result
            // as the sign-in result.
            startActivityForResult(signInIntent, 1001);
        }
        else
        {
            // There is no client id yet, so failure is reported at once and the activity closes
            // without showing anything.
            GooglePlayInterface.handleSignInResult(null, null, null);
            finish();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed sign-in gives a failed task. getResult then throws ApiException,
        // which ends in the catch block below.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

        try
        {
            GoogleSignInAccount signInAccount = task.getResult(ApiException.class);
            if (signInAccount != null)
            {
                Log.i("GooglePlay", "login success");
                GooglePlayInterface.handleSignInResult(signInAccount.getId(), signInAccount.getIdToken(), signInAccount.getEmail());
            }
            else
            {
                Log.i("GooglePlay", "login failed");
                GooglePlayInterface.handleSignInResult(null, null, null);
            }
        }
        catch (ApiException e)
        {
            Log.i("GooglePlay", "login exception: " + e.getStatusCode());
            GooglePlayInterface.handleSignInResult(null, null, null);
        }

        // Runs on every path, so the activity never stays on screen after reporting.
        finish();
    }
}
