package com.facebook;

/**
 * Stand-in for Facebook's logging behaviours (analytics service, not rebuilt).
 */
public enum LoggingBehavior {
    APP_EVENTS
}
