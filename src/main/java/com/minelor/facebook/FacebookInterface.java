/*
 * Connects the game's native code to the Facebook Android SDK for login, logout and account
 * switching, permission requests, user and friend queries, app invites, game requests and link
 * sharing. Most public static entry points first check login or their arguments, then post the
 * work to the main activity's UI thread, where an Inner method starts a login, a dialog or an
 * asynchronous Graph API request. Outcomes flow back through the native handleFacebookResult with
 * an action string, one of the FB_ERROR codes and an optional payload such as raw JSON text, an id
 * or a Bundle. Every login and dialog callback is registered on the one shared CallbackManager, so
 * results reach them only when the host activity forwards onActivityResult to
 * handleActivityResult. The mutable state shared across calls is the read-permission list used by
 * logins and the field string used by the user-info request; their setters only ever add to them.
 */
package com.minelor.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.minelor.googleplay.GameAppInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookInterface {
    private static final String TAG = "FBInterface";
    /**
     * One CallbackManager for the whole class, created at class load. Every login, invite,
     * game-request and share callback is registered on it, and it receives results only through
     * handleActivityResult.
     */
    private static final CallbackManager callback_manager = CallbackManager.Factory.create();
    /**
     * Action names passed as the first argument of handleFacebookResult, so native code can tell
     * which request a result belongs to.
     */
    private static final String FB_LOGIN = "FACEBOOK_LOGIN";
    private static final String FB_LOGOUT = "FACEBOOK_LOGOUT";
    private static final String FB_SWITCHUSER = "FACEBOOK_SWITCHUSER";
    private static final String FB_GRANT_PERMISSION = "FACEBOOK_GRANT_PERMISSION";
    private static final String FB_GET_USER_INFO = "FACEBOOK_GET_USER_INFO";
    private static final String FB_SHARE = "FACEBOOK_SHARE";
    private static final String FB_SEND_GAME_REQUEST = "FACEBOOK_SEND_GAME_REQUEST";
    private static final String FB_GET_FRIENDS_IN_GAME = "FACEBOOK_GET_FRIENDS_IN_GAME";
    private static final String FB_INVITE_FRIENDS = "FACEBOOK_INVITE_FRIENDS";
    private static final String FB_GET_INVITABLE_FRIENDS = "FACEBOOK_GET_INVITABLE_FRIENDS";
    /**
     * Graph path queried by getInvitableFriendsInner.
     */
    private static final String INVITABLE_FRIENDS = "/me/invitable_friends";
    /**
     * The only content type shareInner accepts. Any other value is reported as
     * FB_ERROR_PARAMS_ERROR.
     */
    private static final String FB_SHARE_LINKS = "links";
    /**
     * Error codes passed as the second argument of handleFacebookResult, where 0 means success.
     * They are not final, but nothing in this class reassigns them.
     */
    private static int FB_ERROR_NO_ERROR = 0;
    private static int FB_ERROR_USER_CANCELLED = 1;
    private static int FB_ERROR_NEED_LOGIN = 2;
    private static int FB_ERROR_PARAMS_ERROR = 3;
    private static int FB_ERROR_OTHER_ERROR = 4;
    private static int FB_ERROR_PERMISSION_DENIED = 5;

    /**
     * Read permissions requested by loginInner and switchuserInner. It starts as public_profile
     * and email and only ever grows through setLogInReadPermissions. Copying into an ArrayList is
     * required because the list from Arrays.asList alone cannot be added to.
     */
    private static List<String> mPermission = new ArrayList<String>(Arrays.asList("public_profile", "email"));
    /**
     * Comma-separated fields for the me request in getUserInfoInner. SetRequestUserInfoFields
     * appends to this string.
     */
    private static String mFields = "id,name";

    /**
     * The isInitialized guard makes repeated calls harmless. The SDK is set up with the
     * application context from GameAppInfo.
     */
    public static void initFacebookSdk() {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(GameAppInfo.getAppContext());
        }
    }

    /**
     * When a token already exists, success is reported at once with no UI. Otherwise the login
     * flow starts and its outcome arrives later through the callback registered in loginInner.
     */
    public static void login() {
        if (checkLogin()) {
            Log.d(TAG, "already login");
            handleFacebookResult(FB_LOGIN, FB_ERROR_NO_ERROR, null);
        } else {
            // The caller may be on any thread, so the login UI is started from the main activity's
            // UI thread.
            GameAppInfo.getMainActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loginInner(GameAppInfo.getMainActivity());
                }
            });
        }
    }

    private static void loginInner(Activity activity) {
        // NATIVE_WITH_FALLBACK tries the installed Facebook app first and falls back to a web
        // login.
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        // The callback is registered before logInWithReadPermissions is called, so the result
        // forwarded through callback_manager finds it. All three outcomes are reported under
        // FB_LOGIN.
        LoginManager.getInstance().registerCallback(callback_manager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult result) {
                        Log.d(TAG, "login facebook ok!");
                        handleFacebookResult(FB_LOGIN, FB_ERROR_NO_ERROR, null);
                    }

                    @Override
                    public void onCancel() {
                        Log.d(TAG, "login facebook cancelled!");
                        handleFacebookResult(FB_LOGIN, FB_ERROR_USER_CANCELLED, null);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.d(TAG, "login face book error:" + error.toString());
                        handleFacebookResult(FB_LOGIN, FB_ERROR_OTHER_ERROR, null);
                    }
                });

        // Asks for every permission in mPermission, including any added through
        // setLogInReadPermissions before this call.
        LoginManager.getInstance().logInWithReadPermissions(activity, mPermission);
    }

    /**
     * Unlike login, logout reports nothing to native code. When no token exists it only writes a
     * log line.
     */
    public static void logout() {
        if (!checkLogin()) {
            Log.d(TAG, "already logout!");
            return;
        }

        LoginManager.getInstance().logOut();
    }


    /**
     * Always posts to the UI thread, with no login check, because switchuserInner logs out first
     * anyway.
     */
    public static void switchuser() {
        GameAppInfo.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switchuserInner(GameAppInfo.getMainActivity());
            }
        });
    }

    private static void switchuserInner(Activity activity) {
        // Logging out first drops the current token so the login that follows starts without it.
        // Outcomes are reported under FB_SWITCHUSER rather than FB_LOGIN, so native code can tell
        // the two flows apart.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        LoginManager.getInstance().registerCallback(callback_manager,
            new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult result) {
                    Log.d(TAG, "login facebook ok!");
                    handleFacebookResult(FB_SWITCHUSER, FB_ERROR_NO_ERROR, null);
                }

                @Override
                public void onCancel() {
                    Log.d(TAG, "login facebook cancelled!");
                    handleFacebookResult(FB_SWITCHUSER, FB_ERROR_USER_CANCELLED, null);
                }

                @Override
                public void onError(FacebookException error) {
                    Log.d(TAG, "login face book error:" + error.toString());
                    handleFacebookResult(FB_SWITCHUSER, FB_ERROR_OTHER_ERROR, null);
                }
            });

        LoginManager.getInstance().logInWithReadPermissions(activity, mPermission);
    }

    /**
     * Without a token this fails at once with FB_ERROR_NEED_LOGIN. Otherwise the request is built
     * and sent from the UI thread.
     */
    public static void getUserInfo() {
        if (!checkLogin()) {
            Log.d(TAG, "get uesr info need login!");
            handleFacebookResult(FB_GET_USER_INFO, FB_ERROR_NEED_LOGIN, null);
            return;
        }
        GameAppInfo.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getUserInfoInner();
            }
        });
    }

    private static void getUserInfoInner() {
        // The me request uses the current token. On success the raw response text is passed to
        // native code, not the parsed JSONObject; on a Graph error the payload is null.
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        FacebookRequestError error = response.getError();
                        if (error != null) {
                            Log.d(TAG, "get user info error: " + error.toString());
                            handleFacebookResult(FB_GET_USER_INFO, FB_ERROR_OTHER_ERROR, null);
                        } else {
                            Log.d(TAG, "get user info success: " + response.getRawResponse());
                            handleFacebookResult(FB_GET_USER_INFO, FB_ERROR_NO_ERROR, response.getRawResponse());
                        }
                    }
                });
        // Only the fields in mFields are requested: "id,name" by default, or "id,name,email" after
        // SetRequestUserInfoFields("email").
        Bundle parameters = new Bundle();
        parameters.putString("fields", mFields);
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Returns null when logged out. getUserId returns an empty string in the same case.
     */
    public static String getAccessToken() {
        if (!checkLogin())
            return null;
        else
            return AccessToken.getCurrentAccessToken().getToken();
    }

    /**
     * Returns the token expiry as Unix seconds, truncated to int. A return of 0 means either no
     * login or that reading the expiry threw.
     */
    public static int getTokenExpiration() {
        if (!checkLogin())
            return 0;
        else {
            // Milliseconds are divided by 1000 before the int cast. For example, a getTime() of
            // 2,000,500 gives 2000.
            try {
                // expiration in seconds
                return (int) (AccessToken.getCurrentAccessToken().getExpires().getTime() / 1000);
            } catch (Exception exp) {
                return 0;
            }
        }
    }

    /**
     * Uses the same login gate as getUserInfo, reported under FB_GET_INVITABLE_FRIENDS.
     */
    public static void getInvitableFriends() {
        if (!checkLogin()) {
            Log.d(TAG, "need login");
            handleFacebookResult(FB_GET_INVITABLE_FRIENDS, FB_ERROR_NEED_LOGIN, null);
            return;
        }
        GameAppInfo.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getInvitableFriendsInner();
            }
        });
    }

    private static void getInvitableFriendsInner() {
        // A plain path request, sent with the default GET method and the current token. The raw
        // body is logged before the error check, so failed responses are logged as well.
        GraphRequest request = GraphRequest.newGraphPathRequest(
                AccessToken.getCurrentAccessToken(), INVITABLE_FRIENDS, new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        // An error is reported as FB_ERROR_OTHER_ERROR; otherwise the raw response
                        // is handed over.
                        Log.d(TAG, "invitable friends: " + response.getRawResponse());
                        if (response.getError() != null) {
                            handleFacebookResult(FB_GET_INVITABLE_FRIENDS, FB_ERROR_OTHER_ERROR, null);
                        } else {
                            handleFacebookResult(FB_GET_INVITABLE_FRIENDS ,FB_ERROR_NO_ERROR, response.getRawResponse());
                        }
                    }
                });
        // Asks for at most 100 entries. Only this first page is fetched, and no later pages are
        // requested.
        Bundle parameters = new Bundle();
        parameters.putString("limit", "100");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Only a null app_link is rejected, with FB_ERROR_PARAMS_ERROR. preview_image_url is handed to
     * the content builder whether or not it is null.
     */
    public static void inviteFriends(final String app_link,final String preview_image_url) {
        if (app_link == null) {
            handleFacebookResult(FB_INVITE_FRIENDS, FB_ERROR_PARAMS_ERROR, null);
            return;
        }
        GameAppInfo.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                inviteFriendsInner(app_link, preview_image_url);
            }
        });
    }

    private static void inviteFriendsInner(final String app_link,final String  preview_image_url) {
        // The content and dialog are built and shown only when AppInviteDialog.canShow() returns
        // true.
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder().setApplinkUrl(app_link)
                    .setPreviewImageUrl(preview_image_url).build();
            // A new dialog is created on each call, with its callback on the shared manager. On
            // success the result's data Bundle itself is the payload sent to native code.
            AppInviteDialog invite_dialog = new AppInviteDialog(GameAppInfo.getMainActivity());
            invite_dialog.registerCallback(callback_manager, new FacebookCallback<AppInviteDialog.Result>() {
                @Override
                public void onSuccess(AppInviteDialog.Result result) {
                    Log.d(TAG, "invite success: " + result.getData().toString());
                    handleFacebookResult(FB_INVITE_FRIENDS, FB_ERROR_NO_ERROR, result.getData());
                }

                @Override
                public void onCancel() {
                    Log.d(TAG, "invite cancelled!");
                    handleFacebookResult(FB_INVITE_FRIENDS, FB_ERROR_USER_CANCELLED, null);
                }

                @Override
                public void onError(FacebookException error) {
                    Log.d(TAG, "invite failed: " + error.toString());
                    handleFacebookResult(FB_INVITE_FRIENDS, FB_ERROR_OTHER_ERROR, null);
                }
            });
            invite_dialog.show(content);
        }
    }

    /**
     * There is no login check here. getFriendsInGameInner decides whether a permission prompt must
     * come first.
     */
    public static void getFriendsInGame() {
        GameAppInfo.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getFriendsInGameInner();
            }
        });
    }

    private static void getFriendsInGameInner() {
        // If user_friends is already granted, the friends request goes out directly. Otherwise a
        // login asking for user_friends runs first, and its success callback sends the request.
        // checkPermission returns false with no token, so a logged-out user also takes the login
        // branch.
        if (checkPermission("user_friends")) {
            getFriendsInGameInnerWithoutPermissionCheck();
        } else {
            LoginManager.getInstance().registerCallback(callback_manager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult result) {
                            Log.d(TAG, "login facebook ok!");
                            getFriendsInGameInnerWithoutPermissionCheck();
                        }

                        @Override
                        public void onCancel() {
                            Log.d(TAG, "login facebook cancelled!");
                            handleFacebookResult(FB_GET_FRIENDS_IN_GAME, FB_ERROR_USER_CANCELLED, null);
                        }

                        @Override
                        public void onError(FacebookException error) {
                            Log.d(TAG, "login face book error:" + error.toString());
                            handleFacebookResult(FB_GET_FRIENDS_IN_GAME, FB_ERROR_OTHER_ERROR, null);
                        }
                    });

            // Only user_friends is requested here, not the contents of mPermission.
            List<String> permission = new ArrayList<String>();
            permission.add("user_friends");
            LoginManager.getInstance().logInWithReadPermissions(GameAppInfo.getMainActivity(), permission);
        }
    }

    private static void getFriendsInGameInnerWithoutPermissionCheck() {
        // The callback receives a parsed JSONArray, but only the raw response string is forwarded
        // on success. Errors are reported with a null payload.
        GraphRequest request = GraphRequest.newMyFriendsRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONArrayCallback() {
                    @Override
                    public void onCompleted(JSONArray jsonArray, GraphResponse response) {
                        Log.d(TAG, "get friends respons: " + response.getRawResponse());
                        if (response.getError() != null) {
                            handleFacebookResult(FB_GET_FRIENDS_IN_GAME, FB_ERROR_OTHER_ERROR, null);
                        } else {
                            handleFacebookResult(FB_GET_FRIENDS_IN_GAME, FB_ERROR_NO_ERROR, response.getRawResponse());
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // Asks for id, name, link and an 80 by 80 picture for each friend, with at most 100
        // friends per response.
        parameters.putString("fields", "id,name,link,picture.width(80).height(80)");
        parameters.putString("limit", "100");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * When logged out, the method only writes a log line and returns. Otherwise the dialog is
     * built and shown on the UI thread.
     */
    public static void sendGameRequest(final String _user_id, final String _action, final String _object_id, final String _message, final String _title) {
        if (!checkLogin()) {
            Log.d(TAG, "need login");
            return;
        }
        GameAppInfo.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendGameRequestInner(_user_id, _action, _object_id, _message, _title);
            }
        });
    }

    private static void sendGameRequestInner(final String _user_id, final String _action, final String _object_id, final String _message, final String _title) {
        // Maps "send", "askfor" and "turn" to SDK action types. Any other string, such as "gift",
        // leaves game_action null. _action must not be null, since equals is called on it.
        GameRequestContent.ActionType game_action = null;
        if (_action.equals("send")) {
            game_action = GameRequestContent.ActionType.SEND;
        } else if (_action.equals("askfor")) {
            game_action = GameRequestContent.ActionType.ASKFOR;
        } else if (_action.equals("turn")) {
            game_action = GameRequestContent.ActionType.TURN;
        }

        GameRequestContent content = null;
        // With no action type, _object_id is ignored and only the recipient, title and message are
        // set.
        if (game_action == null) {
            //Action Type default none
            content = new GameRequestContent.Builder()
                    .setTo(_user_id)
                    .setTitle(_title)
                    .setMessage(_message)
                    .build();
        } else {
            content = new GameRequestContent.Builder()
                    .setTo(_user_id)
                    .setActionType(game_action)
                    .setObjectId(_object_id)
                    .setTitle(_title)
                    .setMessage(_message)
                    .build();
        }
        GameRequestDialog gr_dialog = new GameRequestDialog(GameAppInfo.getMainActivity());
        gr_dialog.registerCallback(callback_manager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                Log.d(TAG, "send request success: " + result.getRequestId());
                // A success that carries no request id is reported as FB_ERROR_OTHER_ERROR.
                // Otherwise the request id string is the payload.
                if (result.getRequestId() != null) {
                    handleFacebookResult(FB_SEND_GAME_REQUEST, FB_ERROR_NO_ERROR, result.getRequestId());
                } else {
                    handleFacebookResult(FB_SEND_GAME_REQUEST, FB_ERROR_OTHER_ERROR, null);
                }
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(TAG, "send request error: " + error.toString());
                handleFacebookResult(FB_SEND_GAME_REQUEST, FB_ERROR_OTHER_ERROR, null);
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "send request cancelled!");
                handleFacebookResult(FB_SEND_GAME_REQUEST, FB_ERROR_USER_CANCELLED, null);
            }
        });

        // canShow checks this content against the dialog. When it returns false, failure is
        // reported immediately and nothing is shown.
        if (gr_dialog.canShow(content)) {
            gr_dialog.show(content);
        } else {
            handleFacebookResult(FB_SEND_GAME_REQUEST, FB_ERROR_OTHER_ERROR, null);
        }
    }

    public static void share(final String _content_type, final Bundle _params) {
        // _params must contain SHOW_PREVIEW, because equals is called on its value. "TRUE" selects
        // the share dialog; any other value selects a direct feed post, which requires
        // publish_actions. Without that permission, FB_ERROR_PERMISSION_DENIED is reported before
        // anything reaches the UI thread.
        if (!_params.getString("SHOW_PREVIEW").equals("TRUE") && !checkPermission("publish_actions")) {
            handleFacebookResult(FB_SHARE, FB_ERROR_PERMISSION_DENIED, null);
            return;
        }
        GameAppInfo.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shareInner(_content_type, _params);
            }
        });
    }

    private static void shareInner(String _content_type, Bundle params) {
        // Only "links" is supported. This check runs on the UI thread, after the permission check
        // in share has passed.
        if (!_content_type.equals(FB_SHARE_LINKS)) {
            Log.d(TAG, "param error!");
            handleFacebookResult(FB_SHARE, FB_ERROR_PARAMS_ERROR, null);
            return;
        }
        // Keys missing from the bundle give null. The dialog branch uses TITLE, DESCRIPTION, URL
        // and IMAGE, while the feed post also uses CAPTION and MESSAGE.
        final String title = params.getString("TITLE");
        final String description = params.getString("DESCRIPTION");
        final String url = params.getString("URL");
        final String image = params.getString("IMAGE");
        final String caption = params.getString("CAPTION");
        final String message = params.getString("MESSAGE");



        if (params.getString("SHOW_PREVIEW").equals("TRUE")) {

            ShareDialog share_dialog = new ShareDialog(GameAppInfo.getMainActivity());
            share_dialog.registerCallback(callback_manager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    Log.d(TAG, "share success\u00fd\u00fd "+ result.getPostId());
                    // A success with a null post id is reported as a user cancellation, not as
                    // success.
                    if (result.getPostId() != null) {
                        handleFacebookResult(FB_SHARE, FB_ERROR_NO_ERROR, result.getPostId());
                    } else {
                        handleFacebookResult(FB_SHARE, FB_ERROR_USER_CANCELLED, null);
                    }
                }

                @Override
                public void onCancel() {
                    Log.d(TAG, "share cancelled!");
                    handleFacebookResult(FB_SHARE, FB_ERROR_USER_CANCELLED, null);
                }

                @Override
                public void onError(FacebookException error) {
                    Log.d(TAG, "share failed: " + error.toString());
                    handleFacebookResult(FB_SHARE, FB_ERROR_OTHER_ERROR, null);
                }
            });

            ShareLinkContent shareLinkContent = null;
            // Uri.parse throws on a null string, so a missing URL or IMAGE lands in the catch and
            // is reported as FB_ERROR_OTHER_ERROR.
            try {
                shareLinkContent =new ShareLinkContent.Builder()
                        .setContentTitle(title)
                        .setContentDescription(description)
                        .setContentUrl(Uri.parse(url))
                        .setImageUrl(Uri.parse(image))
                        .build();

                share_dialog.show(shareLinkContent);
            } catch (Exception e) {
                Log.e(TAG, "share link failed:"+e.getMessage());
                handleFacebookResult(FB_SHARE, FB_ERROR_OTHER_ERROR, null);
            }
        } else {
            // Maps the bundle keys to feed parameters: IMAGE to picture, TITLE to name, URL to
            // link, and DESCRIPTION, CAPTION and MESSAGE to their lowercase names.
            Bundle param = new Bundle();
            param.putString("picture", image);
            param.putString("description", description);
            param.putString("name", title);
            param.putString("caption", caption);
            param.putString("link", url);
            param.putString("message", message);

            // POSTs to /me/feed with the current token. The callback runs after the asynchronous
            // request completes.
            GraphRequest graph_request = new GraphRequest(AccessToken.getCurrentAccessToken(),
                    "/me/feed", param, HttpMethod.POST, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    try {
                        // A response with no JSON body throws on toString, and a body with no "id"
                        // throws on get. Both land in the catch as FB_ERROR_OTHER_ERROR. On
                        // success the new post's id is the payload.
                        JSONObject result = response.getJSONObject();
                        Log.d(TAG, result.toString());
                        handleFacebookResult(FB_SHARE, FB_ERROR_NO_ERROR, result.get("id"));
                    } catch (Exception e) {
                        handleFacebookResult(FB_SHARE, FB_ERROR_OTHER_ERROR, null);
                        e.printStackTrace();
                    }
                }
            });
            graph_request.executeAsync();
        }
    }

    /**
     * Must be called from the host activity's onActivityResult. Every login, invite, game-request
     * and share callback in this class is delivered only through this call.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        callback_manager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Counts as logged in whenever a current access token exists. Its expiry is not checked here.
     */
    public static boolean checkLogin() {
        return (AccessToken.getCurrentAccessToken() != null);
    }

    /**
     * Returns false when logged out. Otherwise it does a linear, case-sensitive search through the
     * token's granted permissions.
     */
    public static boolean checkPermission(String _scope_name) {
        if (!checkLogin()) {
            return false;
        }

        String[] permissions = AccessToken.getCurrentAccessToken().getPermissions().toArray(new String[]{});
        for (String permission : permissions) {
            if (_scope_name.equals(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A scope that is already granted reports success at once, with the scope name as payload.
     * Otherwise a login asking for that single scope runs on the UI thread.
     */
    public static void grantPermission(final String _scope_name) {
        if (checkPermission(_scope_name)) {
            handleFacebookResult(FB_GRANT_PERMISSION, FB_ERROR_NO_ERROR, _scope_name);
        }
        else
        {
            GameAppInfo.getMainActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    grantPermissionInner(_scope_name);
                }
            });
        }
    }

    private static void grantPermissionInner(final String scope_name) {
        LoginManager.getInstance().registerCallback(callback_manager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult result) {
                        Log.d(TAG, "login facebook ok!");
                        // After a successful grant the user info is fetched again, which produces
                        // a second result under FB_GET_USER_INFO.
                        handleFacebookResult(FB_GRANT_PERMISSION, FB_ERROR_NO_ERROR, scope_name);
                        getUserInfo();
                    }

                    @Override
                    public void onCancel() {
                        Log.d(TAG, "login facebook cancelled!");
                        handleFacebookResult(FB_GRANT_PERMISSION, FB_ERROR_USER_CANCELLED, scope_name);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.d(TAG, "login face book error:" + error.toString());
                        handleFacebookResult(FB_GRANT_PERMISSION, FB_ERROR_OTHER_ERROR, scope_name);
                    }
                });

        List<String> permission = new ArrayList<String>();
        permission.add(scope_name);
        // Only public_profile, user_friends and email go through a read-permission login. Any
        // other scope, such as publish_actions, goes through a publish-permission login.
        if (scope_name.equals("public_profile") || scope_name.equals("user_friends") || scope_name.equals("email")) {
            LoginManager.getInstance().logInWithReadPermissions(GameAppInfo.getMainActivity(), permission);
        } else {
            LoginManager.getInstance().logInWithPublishPermissions(GameAppInfo.getMainActivity(), permission);
        }
    }

    /**
     * Returns an empty string when logged out, whereas getAccessToken returns null in that case.
     */
    public static String getUserId() {
        if (!checkLogin()) {
            return "";
        }

        return AccessToken.getCurrentAccessToken().getUserId();
    }

    /**
     * Splits on commas without trimming, so "email, user_friends" adds " user_friends" with a
     * leading space. Duplicates are skipped, and the new scopes take effect only for later logins.
     */
    public static void setLogInReadPermissions(String permissions) {
        String[] permission_list = permissions.split(",");
        for (String scope : permission_list) {
            if (!mPermission.contains(scope)) {
                mPermission.add(scope);
            }
        }
    }

    /**
     * Merges the new fields into mFields, keeping the existing order and skipping duplicates, then
     * rebuilds the string. For example, "id,name" merged with "email,name" gives "id,name,email".
     * As with split, nothing is trimmed.
     */
    public static void SetRequestUserInfoFields(String fields) {
        List<String> mFields_list = new ArrayList<String>(Arrays.asList(mFields.split(",")));
        String[] fields_list = fields.split(",");
        for (String field : fields_list) {
            if (!mFields_list.contains(field)) {
                mFields_list.add(field);
            }
        }
        // Rejoins the list by hand, adding a comma after every element except the last, so the
        // result never ends in a comma.
        mFields = "";
        for (int i=0; i < mFields_list.size(); ++i) {
            String field = mFields_list.get(i);
            mFields += field;
            if (i != mFields_list.size()-1) {
                mFields += ",";
            }
        }
    }

    /**
     * Implemented in native code, and every outcome reported by this class ends in this call. The
     * payload type varies: raw JSON strings, request or post ids, scope names, an invite Bundle,
     * or the Object returned by JSONObject.get.
     */
    private static native void handleFacebookResult(String action, int errCode, Object result);

    private static native void initJNI();

    private static native void releaseJNI();
}
