// Stand-in for Firebase Auth's FirebaseUser: a signed-in phone user whose getIdToken answers a fresh token, kept in idToken, or fails with idTokenError when a test sets it.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseUser {
    private final String uid;
    public final String phoneNumber;
    /** The last token getIdToken answered. */
    public volatile String idToken;
    /** When set, getIdToken fails with it, as on a network error or an expired session. */
    public static volatile Exception idTokenError;

    FirebaseUser(String uid, String phoneNumber) {
        this.uid = uid;
        this.phoneNumber = phoneNumber;
    }

    public String getUid() {
        return uid;
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        if (idTokenError != null) {
            return Tasks.forException(idTokenError);
        }
        if (idToken == null || forceRefresh) {
            // The token is a random UUID here, not the signed JWT that Firebase issues.
            idToken = UUID.randomUUID().toString();
        }
        return Tasks.forResult(new GetTokenResult(idToken));
    }
}
