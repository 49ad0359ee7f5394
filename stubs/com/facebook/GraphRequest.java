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
public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken token;
    private final String path;
    private Bundle parameters;
    private final HttpMethod method;
    private final Callback callback;

    public GraphRequest(AccessToken token, String path, Bundle parameters, HttpMethod method, Callback callback) {
        this.token = token;
        this.path = path;
        this.parameters = parameters;
        this.method = method;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, "me", null, HttpMethod.GET, response -> callback.onCompleted(response.getJSONObject(), response));
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public String getGraphPath() {
        return path;
    }

    /**
     * Answers off the main thread, and calls back on it.
     */
    public void executeAsync() {
        // Nothing is returned, unlike the SDK, whose executeAsync returns a GraphRequestAsyncTask.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            GraphResponse response = answer();
            mainHandler.post(() -> callback.onCompleted(response));
        }).start();
    }

    private GraphResponse answer() {
        JSONObject json = new JSONObject();
        try {
            if (token == null) {
                json.put("error", "no access token");
            } else if (method == HttpMethod.GET && "me".equals(path)) {
                json.put("id", token.getUserId());
                String fields = (parameters != null) ? parameters.getString("fields", "") : "";
                for (String field : fields.split(",")) {
                    if (token.getField(field.trim()) != null) json.put(field.trim(), token.getField(field.trim()));
                }
            } else if (method == HttpMethod.DELETE && path.equals("/" + token.getUserId() + "/permissions/")) {
                json.put("success", true);
            } else {
                // Errors land in the JSON object under "error", where the SDK gives a null object
                // and a response error.
                json.put("error", "unknown request " + method + " " + path);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new GraphResponse(json);
    }
}
