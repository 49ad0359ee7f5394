/*
 * Caches the phone's signal level for later queries. startListening registers a PhoneStateListener
 * on the UI thread that overwrites level at each update, and sendSignalLevel sends whatever level
 * holds as a decimal string, so 3 becomes "3". MainActivity.currentActivity must be set before
 * listening starts.
 */
package com.lorsato.column.signal;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.lorsato.column.MainActivity;

/**
 * Keeps the last signal level (0-4) that the phone reported while listening.
 */
public class NetworkSignal {
    private static NetworkSignal instance;
    private PhoneStateListener listener;
    /**
     * Starts at 0 and is not reset by stopListening, so a query reports the last known level, or 0
     * before any update.
     */
    private int level = 0;

    public static NetworkSignal getInstance() {
        if (instance == null) {
            instance = new NetworkSignal();
        }
        return instance;
    }

    private TelephonyManager getManager() {
        return (TelephonyManager) MainActivity.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * The listener is made on the UI thread, whose looper delivers its updates.
     */
    public void startListening() {
        MainActivity.currentActivity.runOnUiThread(() -> {
            // Dropping the earlier listener first keeps a single registration.
            stopListening();
            listener = new PhoneStateListener() {
                @Override
                public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                    level = signalStrength.getLevel();
                }
            };
            getManager().listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        });
    }

    public void stopListening() {
        if (listener != null) {
            getManager().listen(listener, PhoneStateListener.LISTEN_NONE);
            listener = null;
        }
    }

    public void sendSignalLevel(String func) {
        MainActivity.callUnityFunc(func, "" + level);
    }
}
