package com.lorsato.column;

import com.lorsato.column.action.ActionFacebook;
import com.lorsato.column.action.ActionGoogle;
import com.lorsato.column.login.LoginBase.LoginResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes login and logout results from the Google and Facebook actions back to Unity, using the
 * params carried in each result.
 */
public class AuthResultSender {
    private static AuthResultSender instance;

    /**
     * Lazily created without locking, so it is meant to be used from one thread.
     */
    public static AuthResultSender getInstance() {
        if (instance == null) {
            instance = new AuthResultSender();
        }
        return instance;
    }

    /**
     * The two logout notifiers send the same "logout ok" message; Unity tells them apart only by
     * result.params.
     */
    private static void notifyLogoutOk(LoginResult result)
    {
        MainActivity.callUnityFunc(result.params, "logout ok");
    }

    private static void notifyLogoutOkAlt(LoginResult result) {
        MainActivity.callUnityFunc(result.params, "logout ok");
    }

    private void relayResult(LoginResult result) {
        sendAuthResult(result);
    }

    private void relayResultAlt(LoginResult result) {
        sendAuthResult(result);
    }

    /**
     * Sends code, id and idToken as a JSON object; a JSON failure is only printed, and Unity then
     * gets no reply.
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

    public void signIn(String json) {
        ActionGoogle.getInstance().login(json, result -> relayResultAlt(result));
    }

    public void signInAlt(String json) {
        ActionFacebook.getInstance().login(json, result -> relayResult(result));
    }

    public void logout(String json) {
        ActionGoogle.getInstance().loginSilent(json, result -> notifyLogoutOkAlt(result));
    }

    public void logoutAlt(String json) {
        ActionFacebook.getInstance().loginSilent(json, result -> notifyLogoutOk(result));
    }
}
