// Stand-in for Firebase instance id: answers the token a test set through a finished Task, else fails as without Play services.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    /** The token Firebase issues to this install, set by a test; null means Firebase cannot be reached. */
    public static volatile String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        String t = token;
        if (t == null) {
            return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
        }
        return Tasks.forResult(new InstanceIdResult(t));
    }
}
