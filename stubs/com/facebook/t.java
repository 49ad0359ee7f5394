package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for a Facebook Graph response (server, not rebuilt).
 */
public class t {
    private final JSONObject json;

    public t(JSONObject json) {
        this.json = json;
    }

    public JSONObject b() {
        return json;
    }
}
