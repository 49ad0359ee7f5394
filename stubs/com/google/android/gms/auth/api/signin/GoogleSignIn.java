package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google Sign-In, a sign-in service that is not rebuilt here. The sign-in screen's
 * result carries the account as the extras "id", "idToken" and "email" on RESULT_OK, and nothing
 * when cancelled; the account read from it stays signed in until signOut.
 */
public class GoogleSignIn {
    /**
     * Held in memory only; the real last signed-in account survives app restarts.
     */
    static GoogleSignInAccount signedInAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedInAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            return new Task<>(null, new ApiException("no account in the sign-in result"));
        }
        signedInAccount = new GoogleSignInAccount(data.getStringExtra("id"),
                data.getStringExtra("idToken"), data.getStringExtra("email"));
        return new Task<>(signedInAccount, null);
    }
}
