/*
 * Defines the contract between login handlers and their owner. init stores the listener and a
 * fresh LoginResult carrying params, then login or logout does the work and reports through
 * ResultListener. The base login and logout do nothing, so a handler that does not override them
 * never calls the listener.
 */
package com.lorsato.column.login;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginBase {
    protected ResultListener listener;
    protected LoginResult result = null;

    public interface Callback {
        void run(LoginResult loginResult);
    }

    public static class LoginResult {
        public String id = "";
        public String idToken = "";
        public String otherInfo = "";
        public String params = "";
        /**
         * Starts at 2, the code the Facebook handler also uses for errors, so callers treat an
         * untouched result as a failure. Success sets 0.
         */
        public int code = 2;

        /**
         * Leaves out params, and returns an empty string if a put fails.
         */
        public String toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("code", this.code);
                jsonObject.put("id", this.id);
                jsonObject.put("idToken", this.idToken);
                jsonObject.put("otherInfo", this.otherInfo);
                return jsonObject.toString();
            } catch (JSONException e) {
                return "";
            }
        }
    }

    public void init(String params, ResultListener resultListener) {
        this.listener = resultListener;
        this.result = new LoginResult();
        this.result.params = params;
    }

    public void logout() {
    }

    public interface ResultListener {
        void onSuccess(LoginResult loginResult);

        void onFailure(LoginResult loginResult);
    }

    public void login() {
    }
}
