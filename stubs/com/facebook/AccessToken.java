package com.facebook;

import android.os.Bundle;

/**
 * Stand-in for Facebook's access token (a sign-in service, not rebuilt). It keeps the login
 * result's extras: "user_id", "access_token", an optional "expires" (epoch milliseconds) and any
 * profile field such as "name".
 */
public class AccessToken {
    /**
     * Memory only; the real SDK restores the token from storage.
     */
    private static AccessToken current;
    private final Bundle fields;

    public AccessToken(Bundle fields) {
        this.fields = fields;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= fields.getLong("expires", Long.MAX_VALUE);
    }

    public String getUserId() {
        return fields.getString("user_id");
    }

    public String getToken() {
        return fields.getString("access_token");
    }

    public String getField(String name) {
        return fields.getString(name);
    }
}
