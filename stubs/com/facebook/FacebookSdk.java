package com.facebook;

/**
 * Stand-in for Facebook's SDK settings (an ad and analytics service, not rebuilt). The stand-in's
 * event logger always writes to the log, so there is no debug output to switch.
 */
public final class FacebookSdk {
    public static void setIsDebugEnabled(boolean enabled) {
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
    }

    public static void removeLoggingBehavior(LoggingBehavior behavior) {
    }
}
