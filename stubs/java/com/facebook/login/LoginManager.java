// Stand-in for the Facebook SDK's LoginManager: starts the login activity with the asked permissions (read or publish); its RESULT_OK Intent becomes the current AccessToken.
package com.facebook.login;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Function;

public class LoginManager {
    static final int REQUEST_CODE = 0xface;
    private static final LoginManager instance = new LoginManager();
    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

    public static LoginManager getInstance() {
        return instance;
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.register(REQUEST_CODE, callback, new Function<Bundle, LoginResult>() {
            public LoginResult apply(Bundle account) {
                AccessToken.setCurrentAccessToken(new AccessToken(account));
                return new LoginResult();
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions, false);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions, true);
    }

    private void logIn(Activity activity, Collection<String> permissions, boolean publish) {
        Bundle params = new Bundle();
        params.putStringArrayList("permissions", new ArrayList<String>(permissions));
        params.putBoolean("publish", publish);
        // The behavior only goes along as a param here; the SDK uses it to choose between the
        // Facebook app and web login.
        params.putString("login_behavior", loginBehavior.name());
        CallbackManager.start(activity, REQUEST_CODE, "com.facebook.LOGIN", params);
    }

    public void logOut() {
        // Only clears the access token; the SDK's logOut also clears the current Profile.
        AccessToken.setCurrentAccessToken(null);
    }
}
