package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for a Facebook Graph request; there is no Graph server here. "me" answers with the
 * token's user id and each asked field ("fields", comma-separated) that the token holds; a DELETE
 * of "/<id>/permissions/" answers success; anything else answers an error.
 */
public class q {
    public interface c_2 {
        void a(JSONObject object, t response);
    }

    public interface b_2 {
        void a(t response);
    }

    private final a_2 token;
    private final String path;
    private Bundle parameters;
    private final u method;
    private final b_2 callback;

    public q(a_2 token, String path, Bundle parameters, u method, b_2 callback) {
        this.token = token;
        this.path = path;
        this.parameters = parameters;
        this.method = method;
        this.callback = callback;
    }

    public static q a(a_2 token, c_2 callback) {
        return new q(token, "me", null, u.GET, response -> callback.a(response.b(), response));
    }

    public void a(Bundle parameters) {
        this.parameters = parameters;
    }

    public String b() {
        return path;
    }

    /**
     * Answers off the main thread, and calls back on it.
     */
    public void j() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            t response = answer();
            mainHandler.post(() -> callback.a(response));
        }).start();
    }

    private t answer() {
        JSONObject json = new JSONObject();
        try {
            if (token == null) {
                json.put("error", "no access token");
            } else if (method == u.GET && "me".equals(path)) {
                json.put("id", token.m());
                String fields = (parameters != null) ? parameters.getString("fields", "") : "";
                for (String field : fields.split(",")) {
                    if (token.getField(field.trim()) != null) json.put(field.trim(), token.getField(field.trim()));
                }
            } else if (method == u.DELETE && path.equals("/" + token.m() + "/permissions/")) {
                json.put("success", true);
            } else {
                json.put("error", "unknown request " + method + " " + path);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new t(json);
    }
}
