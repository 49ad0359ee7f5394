package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for a Facebook Graph response (server, not rebuilt).
 */
public class GraphResponse {
    private final JSONObject json;

    public GraphResponse(JSONObject json) {
        this.json = json;
    }

    /**
     * Errors arrive as an "error" key here; the real response has getError.
     */
    public JSONObject getJSONObject() {
        return json;
    }
}
