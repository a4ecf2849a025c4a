/*
 * Runs phone-number sign-in through Firebase Auth on behalf of native code. A phone number is sent
 * for verification, the verification id from the SMS step is kept in a static field, and a later
 * SMS code is joined with that id into a credential that is signed in. Every public entry point
 * posts its work to the UI thread of the activity given to setMainActivity, so that call must come
 * first. Calls must also come in order: verifyPhoneNumber, then onCodeSent, then verifySMSCode.
 * Every outcome goes back only through the native onPhoneNumberAuthResult, which on success
 * carries the user id and a freshly fetched ID token.
 */
package com.minelor.firebase;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.concurrent.TimeUnit;

/**
 * The class serves as its own verification callback, and a new instance is made for each request.
 * Instances hold no fields, so all shared state lives in the static members.
 */
public class FirebaseInterface extends PhoneAuthProvider.OnVerificationStateChangedCallbacks
{
    /**
     * Used both to reach the UI thread and to bind the verification callbacks. It stays null until
     * setMainActivity is called.
     */
    private static Activity sMainActivity = null;
    private static final String TAG = "FirebaseInterface";
    /**
     * Holds the id from the latest onCodeSent, and a later verifyPhoneNumber overwrites it. It is
     * read and cleared on the UI thread by innerVerifySMSCode.
     */
    private static String sWaitingVerificationId = null;

    public static void setMainActivity(Activity mainActivity)
    {
        sMainActivity = mainActivity;
    }

    /**
     * A null or empty code is only logged and never reaches native code, unlike the checks in
     * verifyPhoneNumber.
     */
    public static void setSMSLanguageCode(final String languageCode)
    {
        if (languageCode == null || languageCode.length() == 0)
        {
            Log.e(TAG, "language code specified is empty");
            return;
        }

        if (sMainActivity == null)
        {
            Log.e(TAG, "activity context is null");
            return;
        }

        final Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                innerSetSMSLanguageCode(languageCode);
            }
        };
        sMainActivity.runOnUiThread(runnable);
    }

    private static void innerSetSMSLanguageCode(String languageCode)
    {
        Log.i(TAG, "set sms language code: " + languageCode);
        FirebaseAuth.getInstance().setLanguageCode(languageCode);
    }

    /**
     * Failures found here are reported synchronously on the caller's thread. Later outcomes arrive
     * from the UI thread or from Firebase callbacks.
     */
    public static void verifyPhoneNumber(final String phoneNumber)
    {
        if (phoneNumber == null || phoneNumber.length() == 0)
        {
            Log.e(TAG, "phone number is empty");
            onPhoneNumberAuthResult(false, "phone number is empty", null, null);
            return ;
        }

        if (sMainActivity == null)
        {
            Log.e(TAG, "activity context is null");
            onPhoneNumberAuthResult(false, "activity context is null", null, null);
            return ;
        }

        Log.i(TAG, "try verify phone number");
        final Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                innerVerifyPhoneNumber(phoneNumber);
            }
        };
        sMainActivity.runOnUiThread(runnable);
    }

    private static void innerVerifyPhoneNumber(String phoneNumber)
    {
        Log.i(TAG, "verify phone number: " + phoneNumber);
        // The 30-second timeout bounds automatic SMS retrieval. The activity ties the callbacks to
        // its lifecycle.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber,        // Phone number to verify
                30,                 // Timeout duration
                TimeUnit.SECONDS,   // Unit of timeout
                sMainActivity,               // Activity (for callback binding)
                new FirebaseInterface());       // OnVerificationStateChangedCallbacks
    }

    @Override
    public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token)
    {
        // Only the id is kept for the code step. The resend token is dropped, so a resend here
        // always starts a fresh verification.
        sWaitingVerificationId = verificationId;
        Log.i(TAG, "verify phone number succeed, sms sent, waiting sms code");
    }

    @Override
    public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential)
    {
        // don't responsible to complete authentication
        // just wait user to inputted SMS code
    }

    @Override
    public void onCodeAutoRetrievalTimeOut(String verificationId)
    {
        // skip now
    }

    @Override
    public void onVerificationFailed(FirebaseException e)
    {
        // verify failed, notify back
        Log.e(TAG, "verify phone number failed, because of " + e.toString());
        // The exception text goes only to the log, and native code receives a fixed reason.
        onPhoneNumberAuthResult(false, "verify phone number failed", null, null);
    }

    /**
     * Only emptiness is checked here. Whether a verification is pending is checked later on the UI
     * thread.
     */
    public static void verifySMSCode(final String smsCode)
    {
        if (smsCode == null || smsCode.length() == 0)
        {
            Log.e(TAG, "sms code inputted is empty");
            onPhoneNumberAuthResult(false, "sms code inputted is empty", null, null);
            return;
        }

        final Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                innerVerifySMSCode(smsCode);
            }
        };
        sMainActivity.runOnUiThread(runnable);
    }

    private static void innerVerifySMSCode(String smsCode)
    {
        Log.i(TAG, "verify sms code");
        // Fails when no onCodeSent has arrived yet, or when a code was already tried against the
        // last id.
        if (sWaitingVerificationId == null || sWaitingVerificationId.length() == 0)
        {
            Log.e(TAG, "there is not session pending for a sms code");
            onPhoneNumberAuthResult(false, "there is not session pending for a sms code", null, null);
            return ;
        }

        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(sWaitingVerificationId, smsCode);

        // The id is cleared before the sign-in outcome is known. After a wrong code,
        // verifyPhoneNumber must run again before another attempt.
        sWaitingVerificationId = null;

        signInWithCredential(credential);
    }

    private static void signInWithCredential(PhoneAuthCredential phoneAuthCredential)
    {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.signInWithCredential(phoneAuthCredential).addOnCompleteListener(new OnCompleteListener<AuthResult>()
        {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task)
            {
                onGetUserAuth(task);
            }
        });
    }

    private static void onGetUserAuth(@NonNull Task<AuthResult> task)
    {
        // Either an unsuccessful task or a null result takes the failure branch.
        if (task.isSuccessful() && task.getResult() != null)
        {
            Log.i(TAG, "login succeed, try get user info");

            // Auth is success, now get the user's ID token
            FirebaseUser user = task.getResult().getUser();
            // Passing true forces a token refresh from the server, even when a cached token is
            // still valid.
            user.getIdToken(true).addOnSuccessListener(new OnSuccessListener<GetTokenResult>()
            {
                @Override
                public void onSuccess(GetTokenResult result)
                {
                    onGetUserInfo(user, result);
                }
            }).addOnFailureListener(new OnFailureListener()
            {
                @Override
                public void onFailure(@NonNull Exception e)
                {
                    // Uses the same reason as a failed sign-in, so native code cannot tell the two
                    // apart.
                    onPhoneNumberAuthResult(false, "get user info failed", null, null);
                }
            });
        }
        else
        {
            Log.i(TAG, "login failed, because of " + task.toString());
            // login failed, return error
            onPhoneNumberAuthResult(false, "get user info failed", null, null);
        }
    }

    private static void onGetUserInfo(FirebaseUser user, GetTokenResult result)
    {
        Log.i(TAG, "get user info succeed");
        // On success the reason is empty, and the user id and token are both set. On every failure
        // path all three are null or empty.
        onPhoneNumberAuthResult(true, "", user.getUid(), result.getToken());
    }

    /**
     * Implemented in the native library, which must be loaded before any path reaches this call.
     */
    private static native void onPhoneNumberAuthResult(boolean loginSuccess, String reason, String userId, String loginToken);
}
