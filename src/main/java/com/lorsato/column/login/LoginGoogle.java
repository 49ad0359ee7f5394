/*
 * Google sign-in behind LoginBase's shared result and listener. login reuses a cached account if
 * one exists. Otherwise it launches the sign-in intent through ActionManager with request code
 * 21008, and onActResult turns the returned intent into the result. The options ask for an ID
 * token for Constants.googleClientId and for the email, which saveAccount copies into the result.
 */
package com.lorsato.column.login;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.lorsato.column.ActionManager;
import com.lorsato.column.Constants;
import com.lorsato.column.LogUtil;
import com.lorsato.column.MainActivity;

public class LoginGoogle extends LoginBase {
    private static final String TAG = "--- LoginGoogle";

    private GoogleSignInClient getClient() {
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(Constants.googleClientId)
                .requestEmail()
                .build();
        return GoogleSignIn.getClient(MainActivity.currentActivity, options);
    }

    @Override
    public void logout() {
        // Whatever the sign-out task's outcome, the listener's onFailure is called with the
        // current result.
        getClient().signOut().addOnCompleteListener(task -> listener.onFailure(result));
    }

    private void saveAccount(GoogleSignInAccount account) {
        // Overwrites the shared result; otherInfo carries the account's email.
        this.result.code = 0;
        this.result.id = account.getId();
        this.result.idToken = account.getIdToken();
        this.result.otherInfo = account.getEmail();
        LogUtil.logDebug(TAG, "--- token, google:\nid: %s", this.result.id);
    }

    /**
     * An account already signed in answers at once; otherwise the sign-in screen is shown and its
     * result reported: 0 signed in, 1 cancelled, 2 failed.
     */
    @Override
    public void login() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(MainActivity.currentActivity);
        if (account != null) {
            saveAccount(account);
            this.listener.onSuccess(this.result);
            return;
        }
        ActionManager.getInstance().startActivityForResult(getClient().getSignInIntent(), 21008, this::onActResult);
    }

    private void onActResult(ActionManager.ActionResult actionResult) {
        try {
            // getResult(ApiException.class) rethrows the task's failure as ApiException.
            saveAccount(GoogleSignIn.getSignedInAccountFromIntent(actionResult.data).getResult(ApiException.class));
        } catch (ApiException e) {
            // A result with launched false means no sign-in screen opened, so that case is
            // reported as code 2, not as a cancel.
            if (actionResult.launched && actionResult.resultCode == Activity.RESULT_CANCELED) {
                this.result.code = 1;
                this.result.idToken = "Cancel";
            } else {
                this.result.code = 2;
                this.result.idToken = "--- login Google fail:" + e.getMessage();
            }
        }
        // onSuccess is called for cancel and failure too; result.code tells them apart.
        this.listener.onSuccess(this.result);
    }
}
