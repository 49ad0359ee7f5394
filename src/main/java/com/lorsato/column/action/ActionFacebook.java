/*
 * Exposes Facebook sharing and profile lookup to callers named by a callback name, and every step
 * first goes through ActionBase.login with a LoginFacebook handler. When the login code is 0,
 * shareToFriend and shareToTimeline open a message or share dialog, and getUserInfo sends a Graph
 * me-request. A nonzero login code is forwarded at once, with the handler's idToken as the
 * message. Each outcome leaves through sendToUnity as a JSON object with code and msg.
 */
package com.lorsato.column.action;

import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.lorsato.column.ActionManager;
import com.lorsato.column.LogUtil;
import com.lorsato.column.MainActivity;
import com.lorsato.column.login.LoginBase;
import com.lorsato.column.login.LoginFacebook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionFacebook extends ActionBase {
    static String TAG = "--- ActionFacebook";
    static ActionFacebook m_sInstance;
    /**
     * Built once by initCallbackManager on the shared instance and reused by every later dialog.
     * It stays null until the first share after a successful login.
     */
    CallbackManager callbackManager;

    /**
     * Builds {"code":..,"msg":..} and passes it to MainActivity.callUnityFunc under callbackName.
     * A JSON error is only printed, so nothing is sent.
     */
    private void sendToUnity(int code, String callbackName, String message) {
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
        return new LoginFacebook();
    }

    /**
     * Lazily created on first call and kept in a static field, so every caller shares one
     * callbackManager.
     */
    public static ActionFacebook getInstance() {
        if (m_sInstance == null) {
            m_sInstance = new ActionFacebook();
        }
        return m_sInstance;
    }

    /**
     * Reads the required url and quote keys into a link share. A missing key or bad JSON sends
     * code 6 to the callback and returns null.
     */
    private ShareContent createShareContent(String callbackName, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            return new ShareLinkContent.Builder().setContentUrl(Uri.parse(jsonObject.getString("url"))).setQuote(jsonObject.getString("quote")).build();
        } catch (JSONException e) {
            e.printStackTrace();
            sendToUnity(6, callbackName, String.format("--- createShareContent, parse json error\n%s", e.getMessage()));
            LogUtil.logDebug(TAG, "createShareContent return null");
            return null;
        }
    }

    public void shareToFriend(String json, final String callbackName) {
        // The callback name doubles as the params string given to the login handler, and the
        // result comes back in run.
        login(callbackName, new LoginBase.Callback() {

            @Override
            public void run(LoginBase.LoginResult loginResult) {
                // A nonzero login code is forwarded with idToken as the failure text, and no
                // dialog is opened.
                if (loginResult.code != 0) {
                    sendToUnity(loginResult.code, callbackName, loginResult.idToken);
                    return;
                }
                // This must run before registerCallback, so the dialog attaches to a manager that
                // ActionManager already feeds activity results to.
                initCallbackManager();
                MessageDialog dialog = new MessageDialog(MainActivity.currentActivity);
                dialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

                    // Share outcomes map to code 0 for success, 1 for cancel and 7 for error.
                    @Override
                    public void onSuccess(Sharer.Result shareResult) {
                        ActionFacebook.this.sendToUnity(0, callbackName, "");
                    }

                    @Override
                    public void onCancel() {
                        ActionFacebook.this.sendToUnity(1, callbackName, "");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        ActionFacebook.this.sendToUnity(7, callbackName, "shareToFriend fail:" + error.toString());
                    }
                });
                // If the JSON was unusable, code 6 has already been sent by createShareContent
                // before show is reached.
                dialog.show(createShareContent(callbackName, json));
            }
        });
    }

    void initCallbackManager() {
        // The null check keeps the two request-code registrations from being made more than once
        // for this instance.
        if (this.callbackManager == null) {
            this.callbackManager = CallbackManager.Factory.create();
            // The share screens' results reach the dialogs' callbacks through the manager.
            ActionManager.ActionListener toCallbackManager = result -> callbackManager.onActivityResult(result.requestCode, result.resultCode, result.data);
            ActionManager.getInstance().register(CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode(), toCallbackManager);
            ActionManager.getInstance().register(CallbackManagerImpl.RequestCodeOffset.Message.toRequestCode(), toCallbackManager);
        }
    }

    /**
     * Follows the same flow as shareToFriend, but uses ShareDialog instead of MessageDialog and
     * sends error code 8.
     */
    public void shareToTimeline(String json, final String callbackName) {
        login(callbackName, new LoginBase.Callback() {
            @Override
            public void run(LoginBase.LoginResult loginResult) {
                if (loginResult.code != 0) {
                    ActionFacebook.this.sendToUnity(loginResult.code, callbackName, loginResult.idToken);
                    return;
                }
                ActionFacebook.this.initCallbackManager();
                ShareDialog dialog = new ShareDialog(MainActivity.currentActivity);
                dialog.registerCallback(ActionFacebook.this.callbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result shareResult) {
                        ActionFacebook.this.sendToUnity(0, callbackName, "");
                    }

                    @Override
                    public void onCancel() {
                        ActionFacebook.this.sendToUnity(1, callbackName, "");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        ActionFacebook.this.sendToUnity(8, callbackName, "shareToTimeline fail:" + error.toString());
                    }
                });
                dialog.show(createShareContent(callbackName, json));
            }
        });
    }

    public void getUserInfo(String json, final String callbackName) {
        login(callbackName, new LoginBase.Callback() {
            @Override
            public void run(LoginBase.LoginResult loginResult) {
                if (loginResult.code != 0) {
                    ActionFacebook.this.sendToUnity(loginResult.code, callbackName, loginResult.idToken);
                    return;
                }
                // Uses the token left current by the successful login. The callback ignores its
                // parsed object argument and sends the whole response JSON as msg.
                GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                        if (response != null) {
                            try {
                                // If the response has no JSON body, toString throws here, and the
                                // catch reports it as code 6.
                                JSONObject userInfo = response.getJSONObject();
                                sendToUnity(0, callbackName, userInfo.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                                sendToUnity(6, callbackName, String.format("--- getUserInfo.onCompleted, parse json error\n%s", e.getMessage()));
                            }
                        } else {
                            // Code 9 is sent when the callback receives no response object.
                            sendToUnity(9, callbackName, "--- getUserInfo, response is null");
                        }
                    }
                });
                // Every top-level key of json becomes a string request parameter. For example,
                // {"fields":"id,name"} adds fields=id,name.
                try {
                    Bundle bundle = new Bundle();
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray names = jsonObject.names();
                    // names() is null for an empty object
                    if (names != null) {
                        for (int i = 0; i < names.length(); i++) {
                            String key = names.getString(i);
                            String value = jsonObject.getString(key);
                            LogUtil.logDebug(TAG, String.format("--- getUserInfo, key:%s, value:%s", key, value));
                            bundle.putString(key, value);
                        }
                    }
                    request.setParameters(bundle);
                    // The request only runs after parsing succeeds. On a parse error, code 6 is
                    // sent and the request is never executed.
                    request.executeAsync();
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendToUnity(6, callbackName, String.format("--- getUserInfo, parse json error\n%s", e.getMessage()));
                }
            }
        });
    }
}
