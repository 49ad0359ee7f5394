package com.facebook;

import android.os.Bundle;

/**
 * Stand-in for Facebook's access token (a sign-in service, not rebuilt). It keeps the login
 * result's extras: "user_id", "access_token", an optional "expires" (epoch milliseconds) and any
 * profile field such as "name".
 */
public class a_2 {
    private static a_2 current;
    private final Bundle fields;

    public a_2(Bundle fields) {
        this.fields = fields;
    }

    public static a_2 a() {
        return current;
    }

    public static void setCurrent(a_2 token) {
        current = token;
    }

    public boolean o() {
        return System.currentTimeMillis() >= fields.getLong("expires", Long.MAX_VALUE);
    }

    public String m() {
        return fields.getString("user_id");
    }

    public String d() {
        return fields.getString("access_token");
    }

    public String getField(String name) {
        return fields.getString(name);
    }
}
