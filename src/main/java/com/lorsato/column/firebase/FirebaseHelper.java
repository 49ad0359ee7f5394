/*
 * Each requestToken call starts an asynchronous token fetch, and the listener runs when that task
 * completes. A failed task is only logged, so Unity gets no message in that case.
 */
package com.lorsato.column.firebase;

import com.google.firebase.messaging.FirebaseMessaging;
import com.lorsato.column.LogUtil;
import com.lorsato.column.MainActivity;

/**
 * Hands this device's push token to Unity's persistent receiver under "PushToken".
 */
public class FirebaseHelper {
    private static final String TAG = "--- FirebaseHelper";
    private static FirebaseHelper instance;

    public static FirebaseHelper getInstance() {
        if (instance == null) {
            instance = new FirebaseHelper();
        }
        return instance;
    }

    public void requestToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                LogUtil.logDebug(TAG, "--- getToken fail: %s", task.getException());
                return;
            }
            MainActivity.callUnityPerFunc("PushToken", task.getResult());
        });
    }
}
