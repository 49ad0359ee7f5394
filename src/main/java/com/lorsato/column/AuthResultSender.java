/*
 * Passes sign-in and sign-out requests, each given as a JSON string, to the Google and Facebook
 * action singletons and sends each outcome back through MainActivity.callUnityFunc, addressed by
 * the result's params. Sign-in results are sent as a JSON object with code, id and idToken. The
 * two logout entry points call loginSilent and always reply with the fixed text "logout ok",
 * whatever the result's code.
 */
package com.lorsato.column;

import com.lorsato.column.action.ActionFacebook;
import com.lorsato.column.action.ActionGoogle;
import com.lorsato.column.login.LoginBase.LoginResult;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthResultSender {
    private static AuthResultSender instance;

    /**
     * Creates the shared instance on the first call, and every later call returns that same
     * object.
     */
    public static AuthResultSender getInstance() {
        if (instance == null) {
            instance = new AuthResultSender();
        }
        return instance;
    }

    private static void notifyFacebookLogoutOk(LoginResult result)
    {
        MainActivity.callUnityFunc(result.params, "logout ok");
    }

    private static void notifyGoogleLogoutOk(LoginResult result) {
        MainActivity.callUnityFunc(result.params, "logout ok");
    }

    private void relayFacebookResult(LoginResult result) {
        sendAuthResult(result);
    }

    private void relayGoogleResult(LoginResult result) {
        sendAuthResult(result);
    }

    /**
     * If building the JSON throws, only the stack trace is printed and callUnityFunc is never
     * reached, so that request gets no reply from here.
     */
    public void sendAuthResult(LoginResult result) {
        try {
            JSONObject out = new JSONObject();
            out.put("code", result.code);
            out.put("id", result.id);
            out.put("idToken", result.idToken);
            MainActivity.callUnityFunc(result.params, out.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void signInGoogle(String json) {
        ActionGoogle.getInstance().login(json, result -> relayGoogleResult(result));
    }

    public void signInFacebook(String json) {
        ActionFacebook.getInstance().login(json, result -> relayFacebookResult(result));
    }

    public void logoutGoogle(String json) {
        ActionGoogle.getInstance().loginSilent(json, result -> notifyGoogleLogoutOk(result));
    }

    public void logoutFacebook(String json) {
        ActionFacebook.getInstance().loginSilent(json, result -> notifyFacebookLogoutOk(result));
    }
}
