/*
 * Supplies the Facebook implementation of LoginBase. login reuses a current unexpired access token
 * at once; otherwise it creates a CallbackManager, registers onActResult with ActionManager for
 * the login request code, and starts a public_profile read-permission login whose callback fills
 * result. logout revokes the user's permissions with a Graph DELETE, then logs out locally. Both
 * report through the listener stored by init, so init must come first.
 */
package com.lorsato.column.login;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.lorsato.column.ActionManager;
import com.lorsato.column.LogUtil;
import com.lorsato.column.MainActivity;

import java.util.Arrays;

public class LoginFacebook extends LoginBase {
    /**
     * Set only by initFacebook, and onActResult ignores activity results until it exists.
     */
    CallbackManager callbackManager = null;

    @Override
    public void logout() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // With no usable token there is nothing to revoke, so it logs out locally and reports at
        // once.
        if (accessToken == null || accessToken.isExpired()) {
            LoginManager.getInstance().logOut();
            this.listener.onFailure(this.result);
            return;
        }
        String userId = accessToken.getUserId();
        // A DELETE on /{userId}/permissions/ revokes the app's grants, and the callback logs out
        // whatever the response holds.
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), String.format("/%s/permissions/", userId), null, HttpMethod.DELETE, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                LoginManager.getInstance().logOut();
                // Both logout paths end in onFailure with the untouched result, code 2, which the
                // owner forwards like any other result.
                listener.onFailure(result);
            }
        });
        LogUtil.logDebug("--- LoginFacebook", "--- Executing revoke permissions with graph path" + request.getGraphPath());
        request.executeAsync();
    }

    /**
     * Marks success: code 0, id from getUserId, and idToken holding the access token string.
     */
    private void saveToken(AccessToken accessToken) {
        this.result.code = 0;
        this.result.id = accessToken.getUserId();
        this.result.idToken = accessToken.getToken();
        LogUtil.logDebug("--- LoginFacebook", String.format("--- token, facebook:\nid: %s", this.result.id));
    }

    @Override
    public void login() {
        try {
            LogUtil.logDebug("--- LoginFacebook", "--- FacebookSign");
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken == null || accessToken.isExpired()) {
                initFacebook();
                // The registered listener feeds the login screen's activity result to
                // callbackManager, which is what triggers the FacebookCallback registered in
                // initFacebook.
                int requestCode = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();
                ActionManager.ActionListener requestListener = actionResult -> onActResult(actionResult);
                ActionManager.getInstance().register(requestCode, requestListener);
                LoginManager.getInstance().logInWithReadPermissions(MainActivity.currentActivity, Arrays.asList("public_profile"));
                return;
            }
            saveToken(accessToken);
            this.listener.onSuccess(this.result);
        } catch (Exception e) {
            // Any exception is reported through onSuccess with code 2, and the message goes in
            // idToken.
            this.result.code = 2;
            this.result.idToken = "--- login Facebook fail:" + e.getMessage();
            this.listener.onSuccess(this.result);
        }
    }

    private void onActResult(ActionManager.ActionResult actionResult) {
        if (this.callbackManager != null) {
            LogUtil.logDebug("--- LoginFacebook", "--- on fb  ActRunnable: " + actionResult);
            this.callbackManager.onActivityResult(actionResult.requestCode, actionResult.resultCode, actionResult.data);
        }
    }

    private void initFacebook() {
        LogUtil.logDebug("--- LoginFacebook", "--- initFacebook");
        this.callbackManager = CallbackManager.Factory.create();
        // All three outcomes call listener.onSuccess, and only the code tells them apart: 0 for
        // success, 1 for cancel, and 2 for an error or an unusable token.
        LoginManager.getInstance().registerCallback(this.callbackManager, new FacebookCallback<com.facebook.login.LoginResult>() {
            @Override
            public void onSuccess(com.facebook.login.LoginResult loginResult) {
                LogUtil.logDebug("--- LoginFacebook", "--- 登录成功");
                AccessToken accessToken = loginResult.getAccessToken();
                if (accessToken == null || accessToken.isExpired()) {
                    result.code = 2;
                    result.idToken = "facebook accessToken is null or expired";
                } else {
                    saveToken(accessToken);
                }
                listener.onSuccess(result);
            }

            @Override
            public void onCancel() {
                result.code = 1;
                result.idToken = "Cancel";
                listener.onSuccess(result);
            }

            @Override
            public void onError(FacebookException error) {
                result.code = 2;
                result.idToken = "LoginError:" + error.toString();
                listener.onSuccess(result);
            }
        });
    }
}
