// Stand-in for Firebase Auth: keeps the language code and signs in a phone credential only with the code that was sent.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    /** Phone number -> uid, so one number is always the same user. */
    private static final Map<String, String> uids = new HashMap<String, String>();

    public volatile String languageCode;
    public volatile FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String[] sent;
        synchronized (PhoneAuthProvider.class) {
            sent = PhoneAuthProvider.verifications.get(credential.verificationId);
        }
        if (sent == null || !sent[1].equals(credential.smsCode)) {
            // A wrong code fails with a plain FirebaseException here, where Firebase Auth fails
            // with FirebaseAuthInvalidCredentialsException.
            return Tasks.forException(new FirebaseException("The sms verification code used to create the phone auth credential is invalid."));
        }
        String uid;
        synchronized (uids) {
            uid = uids.get(sent[0]);
            if (uid == null) {
                uid = UUID.randomUUID().toString().replace("-", "");
                uids.put(sent[0], uid);
            }
        }
        currentUser = new FirebaseUser(uid, sent[0]);
        return Tasks.forResult(new AuthResult(currentUser));
    }
}
