/*
 * Runs Google sign-in for a caller named by a callback name. loginWithGoogle hands that name to
 * ActionBase.login with a LoginGoogle handler, and the single result is reported back through
 * MainActivity.callUnityFunc as a JSON object of code and msg.
 */
package com.lorsato.column.action;

import com.lorsato.column.MainActivity;
import com.lorsato.column.login.LoginBase;
import com.lorsato.column.login.LoginGoogle;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionGoogle extends ActionBase {
    static String TAG = "--- ActionGoogle";

    protected void sendToUnity(int code, String callbackName, String message) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", code);
            jsonObject.put("msg", message);
            MainActivity.callUnityFunc(callbackName, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public LoginBase createLogin() {
        return new LoginGoogle();
    }

    /**
     * Lazily created on first call and kept in the static instance field declared below.
     */
    public static ActionGoogle getInstance() {
        if (instance == null) {
            instance = new ActionGoogle();
        }
        return instance;
    }
    static ActionGoogle instance;

    /**
     * On code 0, msg holds the full result JSON from toJson. On any other code, msg holds idToken
     * as is, and the nonzero code is passed through. Both branches send to the same callbackName.
     */
    private void sendLoginResult(String callbackName, LoginBase.LoginResult loginResult) {
        String target;
        String message;
        int code = 0;
        if (loginResult.code != 0) {
            code = loginResult.code;
            target = callbackName;
            message = loginResult.idToken;
        } else {
            target = callbackName;
            message = loginResult.toJson();
        }
        sendToUnity(code, target, message);
    }

    public void loginWithGoogle(String params, final String callbackName) {
        // The params argument is unused, and callbackName is passed as the handler's params
        // instead.
        login(callbackName, new LoginBase.Callback() {
            @Override
            public void run(LoginBase.LoginResult loginResult) {
                ActionGoogle.this.sendLoginResult(callbackName, loginResult);
            }
        });
    }
}
