package com.lorsato.column.action;

import android.net.Uri;
import android.os.Bundle;

import com.facebook.f;
import com.facebook.h;
import com.facebook.internal.d;
import com.facebook.j;
import com.facebook.q;
import com.facebook.t;
import com.lorsato.column.ActionManager;
import com.lorsato.column.LogUtil;
import com.lorsato.column.MainActivity;
import com.lorsato.column.login.LoginBase;
import com.lorsato.column.login.LoginFacebook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionFacebook extends ActionBase {
    static String tag2 = "--- ActionFacebook";
    static ActionFacebook m_sInstance;
    com.facebook.f callbackManager;

    /**
     * Unity receives {"code": n, "msg": text} on the method named by callbackName.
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

    public static ActionFacebook getInstance() {
        if (m_sInstance == null) {
            m_sInstance = new ActionFacebook();
        }
        return m_sInstance;
    }

    /**
     * Needs "url" and "quote" keys; on a parse error code 6 is sent to Unity and null is returned.
     */
    private com.facebook.share.a.d createShareContent(String callbackName, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            return new com.facebook.share.a.f.a_2().a(Uri.parse(jsonObject.getString("url"))).f(jsonObject.getString("quote")).a();
        } catch (JSONException e) {
            e.printStackTrace();
            sendToUnity(6, callbackName, String.format("--- createShareContent, parse json error\n%s", new Object[]{e.getMessage()}));
            LogUtil.logDebug(tag2, "createShareContent return null");
            return null;
        }
    }

    /**
     * Logs in first and shares only when the login code is 0; otherwise that code and the idToken
     * text are passed on to Unity.
     */
    public void shareToFriend(String json, final String callbackName) {
        login(callbackName, new LoginBase.Callback() {

            @Override
            public void run(LoginBase.LoginResult loginResult) {
                if (loginResult.code != 0) {
                    sendToUnity(loginResult.code, callbackName, loginResult.idToken);
                    return;
                }
                // The dialog registers with callbackManager, so it must exist before the dialog is
                // built.
                initCallbackManager();
                com.facebook.share.widget.a_2 dialog = new com.facebook.share.widget.a_2(MainActivity.currentActivity);
                dialog.a(callbackManager, new h<com.facebook.share.c_2.a_2>() {

                    @Override
                    public void a(com.facebook.share.c_2.a_2 shareResult) {
                        ActionFacebook.this.sendToUnity(0, callbackName, "");
                    }

                    @Override
                    public void a() {
                        ActionFacebook.this.sendToUnity(1, callbackName, "");
                    }

                    @Override
                    public void a(j error) {
                        ActionFacebook.this.sendToUnity(7, callbackName, "shareToFriend fail:" + error.toString());
                    }
                });
                // If content creation failed, code 6 has already been sent and null is passed to
                // the dialog.
                dialog.b(createShareContent(callbackName, json));
            }
        });
    }

    /**
     * Created once and reused by both share dialogs.
     */
    void initCallbackManager() {
        if (this.callbackManager == null) {
            this.callbackManager = f.a_2.a();
            // The share screens' results reach the dialogs' callbacks through the manager.
            ActionManager.ActionListener toCallbackManager = result -> callbackManager.a(result.requestCode, result.resultCode, result.data);
            ActionManager.getInstance().register(d.b_2.Share.a(), toCallbackManager);
            ActionManager.getInstance().register(d.b_2.Message.a(), toCallbackManager);
        }
    }

    /**
     * Same flow as shareToFriend, but a share error reports code 8 instead of 7.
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
                com.facebook.share.widget.b_2 dialog = new com.facebook.share.widget.b_2(MainActivity.currentActivity);
                dialog.a(ActionFacebook.this.callbackManager, new h<com.facebook.share.c_2.a_2>() {
                    @Override
                    public void a(com.facebook.share.c_2.a_2 shareResult) {
                        ActionFacebook.this.sendToUnity(0, callbackName, "");
                    }

                    @Override
                    public void a() {
                        ActionFacebook.this.sendToUnity(1, callbackName, "");
                    }

                    @Override
                    public void a(j error) {
                        ActionFacebook.this.sendToUnity(8, callbackName, "shareToTimeline fail:" + error.toString());
                    }
                });
                dialog.b(createShareContent(callbackName, json));
            }
        });
    }

    /**
     * Each key in json is sent as a string request parameter; every value must be readable as a
     * string or code 6 is sent.
     */
    public void getUserInfo(String json, final String callbackName) {
        login(callbackName, new LoginBase.Callback() {
            @Override
            public void run(LoginBase.LoginResult loginResult) {
                if (loginResult.code != 0) {
                    ActionFacebook.this.sendToUnity(loginResult.code, callbackName, loginResult.idToken);
                    return;
                }
                q request = q.a(com.facebook.a_2.a(), new q.c_2() {
                    @Override
                    public void a(JSONObject jsonObject, t response) {
                        // A null response sends code 9; an exception while reading the body sends
                        // code 6.
                        if (response != null) {
                            try {
                                JSONObject userInfo = response.b();
                                sendToUnity(0, callbackName, userInfo.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                                sendToUnity(6, callbackName, String.format("--- getUserInfo.onCompleted, parse json error\n%s", new Object[]{e.getMessage()}));
                            }
                        } else {
                            sendToUnity(9, callbackName, "--- getUserInfo, response is null");
                        }
                    }
                });
                try {
                    Bundle bundle = new Bundle();
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray names = jsonObject.names();
                    // names() is null for an empty object
                    if (names != null) {
                        for (int i = 0; i < names.length(); i++) {
                            String key = names.getString(i);
                            String value = jsonObject.getString(key);
                            LogUtil.logDebug(tag2, String.format("--- getUserInfo, key:%s, value:%s", new Object[]{key, value}));
                            bundle.putString(key, value);
                        }
                    }
                    // The request runs only when every parameter has been read; a JSON error sends
                    // code 6 and no request is made.
                    request.a(bundle);
                    request.j();
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendToUnity(6, callbackName, String.format("--- getUserInfo, parse json error\n%s", new Object[]{e.getMessage()}));
                }
            }
        });
    }
}
