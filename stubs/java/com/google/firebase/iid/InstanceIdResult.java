// Stand-in for Firebase instance id's InstanceIdResult: the token that getInstanceId answers.
package com.google.firebase.iid;

public class InstanceIdResult {
    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
