/*
 * Reports connectivity to a named callback. startCheck drops any earlier watch, pushes the active
 * network's current state, then registers a default-network callback whose onAvailable and onLost
 * push true and false. push is shared by both paths: it forwards a value only while func is set,
 * and only when it differs from lastConnected. stopCheck unregisters the callback and clears all
 * three fields. getManager reads MainActivity.currentActivity, so that must be set when a check
 * starts.
 */
package com.lorsato.column.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import com.lorsato.column.LogUtil;
import com.lorsato.column.MainActivity;

/**
 * Pushes "true" or "false", connected or not, to func at start and at each change until stopped.
 */
public class NetworkChecker {
    private static final String TAG = "--- NetworkChecker";
    private static NetworkChecker instance;
    private ConnectivityManager.NetworkCallback networkCallback;
    private String func;
    private Boolean lastConnected;

    public static NetworkChecker getInstance() {
        if (instance == null) {
            instance = new NetworkChecker();
        }
        return instance;
    }

    private ConnectivityManager getManager() {
        return (ConnectivityManager) MainActivity.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private synchronized void push(boolean connected) {
        // The first push after a start always goes out, since lastConnected is null; for example
        // true, true, false sends true and then false.
        if (func == null || Boolean.valueOf(connected).equals(lastConnected)) return;
        lastConnected = connected;
        LogUtil.logDebug(TAG, "--- connected: %b", connected);
        MainActivity.callUnityFunc(func, "" + connected);
    }

    public void startCheck(String func) {
        // Stopping first keeps a single callback registered and resets lastConnected, so the new
        // func gets the current state even if it has not changed.
        stopCheck();
        this.func = func;
        NetworkInfo info = getManager().getActiveNetworkInfo();
        push(info != null && info.isConnected());

        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                push(true);
            }

            @Override
            public void onLost(Network network) {
                push(false);
            }
        };
        getManager().registerDefaultNetworkCallback(networkCallback);
    }

    public synchronized void stopCheck() {
        if (networkCallback != null) {
            getManager().unregisterNetworkCallback(networkCallback);
        }
        networkCallback = null;
        func = null;
        lastConnected = null;
    }
}
