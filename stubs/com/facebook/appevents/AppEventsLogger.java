package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for Facebook's app-events logger, an analytics service that is not rebuilt here: each
 * event, its value and its params are written to the log.
 */
public class AppEventsLogger {
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Log.i("AppEventsLogger", "event " + eventName + ", value " + valueToSum + ", params " + parameters);
    }
}
