// Stand-in for Firebase Auth's PhoneAuthProvider: "sends" a code to an E.164 number (a test reads it with lastSentCode, as a person reads the SMS) and fails other numbers.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static final PhoneAuthProvider instance = new PhoneAuthProvider();
    private static final SecureRandom random = new SecureRandom();
    /** Phone number -> last code sent to it. */
    private static final Map<String, String> sentCodes = new HashMap<String, String>();
    /** Verification id -> {phone number, code}. */
    static final Map<String, String[]> verifications = new HashMap<String, String[]>();

    public static class ForceResendingToken {
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public void onCodeAutoRetrievalTimeOut(String verificationId) {
        }
    }

    public static PhoneAuthProvider getInstance() {
        return instance;
    }

    /** The code last sent to phoneNumber, or null when none was. */
    public static synchronized String lastSentCode(String phoneNumber) {
        return sentCodes.get(phoneNumber);
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
            final OnVerificationStateChangedCallbacks callbacks) {
        Handler main = new Handler(Looper.getMainLooper());
        if (phoneNumber == null || !phoneNumber.matches("\\+[0-9]{8,15}")) {
            // A badly formed number fails with a plain FirebaseException here, where Firebase Auth
            // uses FirebaseAuthInvalidCredentialsException.
            final FirebaseException e = new FirebaseException("The format of the phone number provided is incorrect: " + phoneNumber);
            main.post(new Runnable() {
                public void run() {
                    callbacks.onVerificationFailed(e);
                }
            });
            return;
        }
        final String verificationId = UUID.randomUUID().toString();
        String code = String.format("%06d", random.nextInt(1000000));
        synchronized (PhoneAuthProvider.class) {
            sentCodes.put(phoneNumber, code);
            verifications.put(verificationId, new String[] {phoneNumber, code});
        }
        // onVerificationCompleted is never called here, while on a device Firebase can call it
        // when it verifies the number instantly or reads the SMS itself.
        main.post(new Runnable() {
            public void run() {
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
        main.postDelayed(new Runnable() {
            public void run() {
                callbacks.onCodeAutoRetrievalTimeOut(verificationId);
            }
        }, unit.toMillis(timeout));
    }
}
