package com.lorsato.column.login;

import com.facebook.f;
import com.facebook.h;
import com.facebook.internal.d;
import com.facebook.j;
import com.facebook.login.n;
import com.facebook.login.p;
import com.facebook.q;
import com.facebook.t;
import com.facebook.u;
import com.lorsato.column.ActionManager;
import com.lorsato.column.LogUtil;
import com.lorsato.column.MainActivity;

import java.util.Arrays;

public class LoginFacebook extends LoginBase {
    com.facebook.f callbackManager = null;

    @Override
    public void logout() {
        // With no valid token there is nothing to revoke, so it only logs out locally.
        com.facebook.a_2 accessToken = com.facebook.a_2.a();
        if (accessToken == null || accessToken.o()) {
            n.d().e();
            this.listener.onFailure(this.result);
            return;
        }
        String userId = accessToken.m();
        // Deletes all granted permissions for the user; whatever the response, it logs out locally
        // and reports through onFailure.
        q request = new q(com.facebook.a_2.a(), String.format("/%s/permissions/", new Object[]{userId}), null, u.DELETE, new q.b_2() {
            @Override
            public void a(t response) {
                n.d().e();
                listener.onFailure(result);
            }
        });
        LogUtil.logDebug("--- LoginFacebook", "--- Executing revoke permissions with graph path" + request.b());
        request.j();
    }

    /**
     * Marks the result as a success with code 0 and fills in the user id and token.
     */
    private void saveToken(com.facebook.a_2 accessToken) {
        this.result.code = 0;
        this.result.id = accessToken.m();
        this.result.idToken = accessToken.d();
        LogUtil.logDebug("--- LoginFacebook", String.format("--- token, facebook:\nid: %s", new Object[]{this.result.id}));
    }

    @Override
    public void login() {
        try {
            LogUtil.logDebug("--- LoginFacebook", "--- FacebookSign");
            com.facebook.a_2 accessToken = com.facebook.a_2.a();
            // With no valid token, the sign-in flow is started and its activity result is routed
            // back through ActionManager; the listener is called later from the callbacks.
            if (accessToken == null || accessToken.o()) {
                initFacebook();
                int requestCode = d.b_2.Login.a();
                ActionManager.ActionListener requestListener = actionRunnable -> onActResult(actionRunnable);
                ActionManager.getInstance().register(requestCode, requestListener);
                n.d().a(MainActivity.currentActivity, Arrays.asList(new String[]{"public_profile"}));
                return;
            }
            saveToken(accessToken);
            this.listener.onSuccess(this.result);
        } catch (Exception e) {
            // Errors are reported through onSuccess with code 2, and ActionBase treats both
            // listener methods alike.
            this.result.code = 2;
            this.result.idToken = "--- login Facebook fail:" + e.getMessage();
            this.listener.onSuccess(this.result);
        }
    }

    private void onActResult(ActionManager.ActionResult actionRunnable) {
        // Results that arrive before initFacebook has run are ignored.
        if (this.callbackManager != null) {
            LogUtil.logDebug("--- LoginFacebook", "--- on fb  ActRunnable: " + actionRunnable);
            this.callbackManager.a(actionRunnable.requestCode, actionRunnable.resultCode, actionRunnable.data);
        }
    }

    private void initFacebook() {
        LogUtil.logDebug("--- LoginFacebook", "--- initFacebook");
        this.callbackManager = f.a_2.a();
        n.d().a(this.callbackManager, new h<p>() {
            @Override
            public void a(com.facebook.login.p loginResult) {
                LogUtil.logDebug("--- LoginFacebook", "--- 登录成功");
                com.facebook.a_2 accessToken = loginResult.a();
                // Even a reported success is turned into code 2 if the token it returns is missing
                // or expired.
                if (accessToken == null || accessToken.o()) {
                    result.code = 2;
                    result.idToken = "facebook accessToken is null or expired";
                } else {
                    saveToken(accessToken);
                }
                listener.onSuccess(result);
            }

            @Override
            public void a() {
                result.code = 1;
                result.idToken = "Cancel";
                listener.onSuccess(result);
            }

            @Override
            public void a(j error) {
                result.code = 2;
                result.idToken = "LoginError:" + error.toString();
                listener.onSuccess(result);
            }
        });
    }
}
