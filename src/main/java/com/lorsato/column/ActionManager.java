/*
 * Routes results that arrive at MainActivity to the callbacks that asked for them, looked up by
 * request code. startActivityForResult and requestPermissions store the callback first and then
 * ask MainActivity.currentActivity, so that the later onActivityResult or
 * onRequestPermissionsResult call can find it. One-shot listeners are removed when they fire,
 * while register keeps a listener until unregister. All three maps belong to the one instance that
 * getInstance creates on first use.
 */
package com.lorsato.column;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands each activity and permission result that MainActivity receives to the helper that asked
 * for it, by request code.
 */
public class ActionManager {
    private static final String TAG = "--- ActionManager";
    private static ActionManager instance;

    public static ActionManager getInstance() {
        if (instance == null) {
            instance = new ActionManager();
        }
        return instance;
    }

    public interface ActionListener {
        void run(ActionResult result);
    }

    public static class ActionResult {
        public int requestCode;
        public int resultCode;
        public Intent data;
        /**
         * False when no activity could be started for the request.
         */
        public boolean launched = true;
    }

    public interface PermissionCallback {
        void run(PermissionResult result);
    }

    public static class PermissionResult {
        public String[] permissions;
        public int[] grantResults;
    }

    /**
     * One-shot listeners of activities started here, and listeners registered until unregister.
     */
    private final Map<Integer, ActionListener> pending = new HashMap<>();
    private final Map<Integer, ActionListener> registered = new HashMap<>();
    private final Map<Integer, PermissionCallback> permissionCallbacks = new HashMap<>();

    public void startActivityForResult(Intent intent, int requestCode, ActionListener listener) {
        // The listener is stored before the start so onActivityResult can find it. A second start
        // with the same code replaces the earlier listener.
        pending.put(requestCode, listener);
        try {
            MainActivity.currentActivity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            LogUtil.logDebug(TAG, "--- no activity for requestCode:%d", requestCode);
            // When no app can handle the intent, the listener is removed again and answered at
            // once with RESULT_CANCELED and launched false. Callers can then tell "no screen
            // opened" apart from a user cancel.
            pending.remove(requestCode);
            ActionResult result = new ActionResult();
            result.requestCode = requestCode;
            result.resultCode = Activity.RESULT_CANCELED;
            result.launched = false;
            listener.run(result);
        }
    }

    public void register(int requestCode, ActionListener listener) {
        registered.put(requestCode, listener);
    }

    public void unregister(int requestCode) {
        registered.remove(requestCode);
    }

    public void requestPermissions(String[] permissions, int requestCode, PermissionCallback callback) {
        // Replaces any earlier callback for the same code; it is removed again when the answer
        // arrives.
        permissionCallbacks.put(requestCode, callback);
        MainActivity.currentActivity.requestPermissions(permissions, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A pending one-shot listener wins over a registered one with the same code and is
        // removed, so it fires at most once. A registered listener stays in place for later
        // results.
        ActionListener listener = pending.remove(requestCode);
        if (listener == null) {
            listener = registered.get(requestCode);
        }
        if (listener == null) {
            LogUtil.logDebug(TAG, "--- no listener for requestCode:%d", requestCode);
            return;
        }
        ActionResult result = new ActionResult();
        result.requestCode = requestCode;
        result.resultCode = resultCode;
        result.data = data;
        listener.run(result);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The callback gets the raw arrays; if none was stored for the code, the result is only
        // logged and dropped.
        PermissionCallback callback = permissionCallbacks.remove(requestCode);
        if (callback == null) {
            LogUtil.logDebug(TAG, "--- no callback for permission requestCode:%d", requestCode);
            return;
        }
        PermissionResult result = new PermissionResult();
        result.permissions = permissions;
        result.grantResults = grantResults;
        callback.run(result);
    }
}
