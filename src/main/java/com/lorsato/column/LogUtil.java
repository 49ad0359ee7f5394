/*
 * Gates debug output to android.util.Log on one process-wide level. logDebug writes only when the
 * level is 1 or lower, so the default of 3 keeps debug lines silent.
 */
package com.lorsato.column;

import android.content.Context;
import android.util.Log;

public class LogUtil {
    private static int logLevel = 3;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void loadLogLevel(Context context) {
        int level = AndroidUtils.getIntValue(context, "its_loglevel");
        setLogLevel(level);
    }

    public static void setLogLevelFromString(String levelStr) {
        // A null string gives 3; otherwise the string is passed to AndroidUtils.parseInt with 3 as
        // its second argument.
        setLogLevel(levelStr != null ? AndroidUtils.parseInt(levelStr, 3) : 3);
    }

    public static void logDebug(String tag, String fmt, Object... args) {
        if (1 < logLevel)
            return;
        Log.d(tag, String.format(fmt, args));
    }
}
