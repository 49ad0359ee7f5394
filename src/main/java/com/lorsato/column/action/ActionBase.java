/*
 * Runs one login handler at a time for a subclass. login and loginSilent build a handler through
 * createLogin, init it with the params and with this object as listener, then call its login or
 * logout. Whichever of onSuccess or onFailure fires first hands the result once to the stored
 * callback, then drops both the callback and the handler, so each request needs its own call.
 */
package com.lorsato.column.action;

import android.util.Log;

import com.lorsato.column.login.LoginBase;

public class ActionBase implements LoginBase.ResultListener {
    private LoginBase.Callback callback;
    String tag = "--- ActionBase";
    private LoginBase loginHandler;

    public ActionBase() {
        this.callback = null;
    }

    /**
     * Subclasses must override this, because startLogin calls init on whatever handler it returns.
     */
    public LoginBase createLogin() {
        Log.e(this.tag, "createLoginIns assert false");
        return null;
    }

    private void startLogin(String params, LoginBase.Callback resultCallback) {
        this.callback = resultCallback;
        this.loginHandler = createLogin();
        this.loginHandler.init(params, this);
        this.loginHandler.login();
    }

    @Override
    public void onSuccess(LoginBase.LoginResult loginResult) {
        if (this.callback != null) {
            this.callback.run(loginResult);
            // Cleared after one run, so a second result for the same request reaches no callback.
            this.callback = null;
        }
        this.loginHandler = null;
    }

    @Override
    public void onFailure(LoginBase.LoginResult loginResult) {
        if (this.callback != null) {
            this.callback.run(loginResult);
            this.callback = null;
        }
        this.loginHandler = null;
    }

    public void login(String params, LoginBase.Callback resultCallback) {
        startLogin(params, resultCallback);
    }

    // Creates a fresh login handler and runs its logout; the callback gets the result.
    public void loginSilent(String params, LoginBase.Callback resultCallback) {
        this.callback = resultCallback;
        this.loginHandler = createLogin();
        this.loginHandler.init(params, this);
        this.loginHandler.logout();
    }
}
