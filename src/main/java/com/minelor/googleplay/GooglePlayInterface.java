/*
 * Entry points for Google sign-in that are called from native code. login stores the client id and
 * opens GooglePlayActivity on the UI thread, and that activity reports back through
 * handleSignInResult. logout and checkLogin reuse the stored id. The id is static state shared by
 * all calls and is empty until login. The activity in GameAppInfo must be set before any call.
 */
package com.minelor.googleplay;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public class GooglePlayInterface
{
    private static String sGoogleClientID = "";

    /**
     * Builds a new client on each call, requesting an ID token for the stored client id and the
     * email. Returns null while no id is stored, and callers treat that as not configured.
     */
    static GoogleSignInClient getGoogleSignInClient()
    {
        if (sGoogleClientID != null && sGoogleClientID.length() > 0)
        {
            GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(sGoogleClientID)
                    .requestEmail()
                    .build();
            return GoogleSignIn.getClient(GameAppInfo.getMainActivity(), options);
        }
        return null;
    }

    public static void login(String googleClientID)
    {
        // Stored before posting, so GooglePlayActivity sees it when it starts later.
        sGoogleClientID = googleClientID;

        GameAppInfo.getMainActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                loginInner();
            }
        });

    }

    private static void loginInner()
    {
        Activity mainActivity = GameAppInfo.getMainActivity();
        Intent intent = new Intent(mainActivity, GooglePlayActivity.class);
        mainActivity.startActivity(intent);

    }

    public static void logout()
    {
        GameAppInfo.getMainActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                innerLogout();
            }
        });
    }

    /**
     * The outcome of signOut is not observed, and logout sends no native callback.
     */
    private static void innerLogout()
    {
        GoogleSignInClient client = getGoogleSignInClient();
        if (client != null)
        {
            client.signOut();
        }
    }

    /**
     * Returns true only if a client id was given and the SDK still remembers a signed-in account.
     * It does not ask the server.
     */
    public static boolean checkLogin()
    {
        if (sGoogleClientID != null && sGoogleClientID.length() != 0
                && GoogleSignIn.getLastSignedInAccount(GameAppInfo.getMainActivity()) != null)
        {
            Log.i("GooglePlayInterface", " checkLogin -----> true ");
            return true;
        }

        Log.i("GooglePlayInterface", " checkLogin -----> false ");
        return false;
    }

    /**
     * Package-private so that GooglePlayActivity can report through it.
     */
    static native void handleSignInResult(String accountId, String idToken, String email);

    private static native void initJNI();

    private static native void releaseJNI();

}
