package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for Facebook's login manager, a sign-in service that is not rebuilt here. Its login
 * screen answers with RESULT_OK and the extras "user_id" and "access_token" (made the current
 * token), RESULT_CANCELED, or an "error" extra.
 */
public class LoginManager {
    private static final String ACTION_LOGIN = "com.facebook.LOGIN";
    private static LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.register(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), (resultCode, data) -> onResult(resultCode, data, callback));
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // Starts an activity by this fixed action; the SDK opens Facebook's own login screen or a
        // browser tab.
        Intent intent = new Intent(ACTION_LOGIN).putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
    }

    public void logOut() {
        // Only the token is cleared; the SDK also clears the current profile.
        AccessToken.setCurrentAccessToken(null);
    }

    private void onResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (data != null && data.getStringExtra("error") != null) {
            callback.onError(new FacebookException(data.getStringExtra("error")));
        } else if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
        } else if (data == null || data.getStringExtra("access_token") == null) {
            callback.onError(new FacebookException("no access token in the login result"));
        } else {
            AccessToken token = new AccessToken(data.getExtras());
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token));
        }
    }
}
