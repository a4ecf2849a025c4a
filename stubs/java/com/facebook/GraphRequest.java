// Stand-in for the Facebook SDK's GraphRequest: the Graph API answers on the main looper from the token's account: /me with the asked fields, /me/friends and /me/invitable_friends with the account's friends, a new id for a post; an expired token gets an error.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.UUID;

public class GraphRequest {
    private final AccessToken token;
    private final String path;
    private final HttpMethod method;
    private final Callback callback;
    private Bundle parameters;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    public GraphRequest(AccessToken token, String path, Bundle parameters, HttpMethod method, Callback callback) {
        this.token = token;
        this.path = path;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.method = method;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, final GraphJSONObjectCallback callback) {
        return new GraphRequest(token, "me", null, HttpMethod.GET, new Callback() {
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public static GraphRequest newGraphPathRequest(AccessToken token, String path, Callback callback) {
        return new GraphRequest(token, path, null, HttpMethod.GET, callback);
    }

    public static GraphRequest newMyFriendsRequest(AccessToken token, final GraphJSONArrayCallback callback) {
        return new GraphRequest(token, "me/friends", null, HttpMethod.GET, new Callback() {
            public void onCompleted(GraphResponse response) {
                JSONObject json = response.getJSONObject();
                callback.onCompleted(json == null ? null : json.optJSONArray("data"), response);
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        // Works out the answer at once on the calling thread, with no network request; only the
        // callback is posted to the main thread, while the real request goes to the Graph API.
        final GraphResponse response = answer();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onCompleted(response);
            }
        });
    }

    private GraphResponse answer() {
        // Only expiry is checked, while the real Graph API also rejects tokens that are unknown or
        // revoked.
        if (token == null || token.getExpires().before(new Date())) {
            return new GraphResponse(null, new FacebookRequestError(190, "Error validating access token"));
        }
        JSONObject json = new JSONObject();
        try {
            // A POST only makes up an id and stores nothing, so a later GET never sees what was
            // posted.
            if (method == HttpMethod.POST) {
                json.put("id", token.getUserId() + "_" + (UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE));
            } else if (path.endsWith("friends")) {
                json.put("data", new JSONArray(token.account.getString("friends", "[]")));
            } else {
                for (String field : parameters.getString("fields", "id,name").split(",")) {
                    json.putOpt(field, token.account.get(field));
                }
            }
        } catch (JSONException e) {
            throw new FacebookException(e.toString());
        }
        return new GraphResponse(json, null);
    }
}
