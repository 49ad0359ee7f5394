package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.a_2;
import com.facebook.f;
import com.facebook.h;
import com.facebook.internal.d;
import com.facebook.j;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for Facebook's login manager, a sign-in service that is not rebuilt here. Its login
 * screen answers with RESULT_OK and the extras "user_id" and "access_token" (made the current
 * token), RESULT_CANCELED, or an "error" extra.
 */
public class n {
    private static final String ACTION_LOGIN = "com.facebook.LOGIN";
    private static n instance;

    public static n d() {
        if (instance == null) {
            instance = new n();
        }
        return instance;
    }

    public void a(f callbackManager, h<p> callback) {
        callbackManager.register(d.b_2.Login.a(), (resultCode, data) -> onResult(resultCode, data, callback));
    }

    public void a(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN).putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, d.b_2.Login.a());
    }

    public void e() {
        a_2.setCurrent(null);
    }

    private void onResult(int resultCode, Intent data, h<p> callback) {
        if (data != null && data.getStringExtra("error") != null) {
            callback.a(new j(data.getStringExtra("error")));
        } else if (resultCode != Activity.RESULT_OK) {
            callback.a();
        } else if (data == null || data.getStringExtra("access_token") == null) {
            callback.a(new j("no access token in the login result"));
        } else {
            a_2 token = new a_2(data.getExtras());
            a_2.setCurrent(token);
            callback.a(new p(token));
        }
    }
}
