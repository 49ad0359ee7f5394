package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.f;
import com.facebook.h;
import com.facebook.j;
import com.facebook.share.a.d;

/**
 * Stand-in for Facebook's share dialogs, a share service that is not rebuilt here. The share
 * screen gets the link and quote as extras and answers RESULT_OK, RESULT_CANCELED, or an "error"
 * extra.
 */
public abstract class ShareScreen {
    private final Activity activity;
    private final String action;
    private final int requestCode;

    ShareScreen(Activity activity, String action, int requestCode) {
        this.activity = activity;
        this.action = action;
        this.requestCode = requestCode;
    }

    public void a(f callbackManager, h<com.facebook.share.c_2.a_2> callback) {
        callbackManager.register(requestCode, (resultCode, data) -> {
            if (data != null && data.getStringExtra("error") != null) {
                callback.a(new j(data.getStringExtra("error")));
            } else if (resultCode == Activity.RESULT_OK) {
                callback.a(new com.facebook.share.c_2.a_2());
            } else {
                callback.a();
            }
        });
    }

    /**
     * Null content has nothing to share, and shows nothing.
     */
    public void b(d content) {
        if (content == null) return;
        Intent intent = new Intent(action).putExtra("link", String.valueOf(content.getContentUrl()));
        if (content instanceof com.facebook.share.a.f) {
            intent.putExtra("quote", ((com.facebook.share.a.f) content).getQuote());
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
