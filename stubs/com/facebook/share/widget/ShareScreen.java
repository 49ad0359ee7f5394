package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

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

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.register(requestCode, (resultCode, data) -> {
            if (data != null && data.getStringExtra("error") != null) {
                callback.onError(new FacebookException(data.getStringExtra("error")));
            } else if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(new Sharer.Result());
            } else {
                callback.onCancel();
            }
        });
    }

    /**
     * Null content has nothing to share, and shows nothing.
     */
    public void show(ShareContent content) {
        if (content == null) return;
        Intent intent = new Intent(action).putExtra("link", String.valueOf(content.getContentUrl()));
        if (content instanceof ShareLinkContent) {
            intent.putExtra("quote", ((ShareLinkContent) content).getQuote());
        }
        // With no activity for this action this throws ActivityNotFoundException; the real dialog
        // falls back to a web share.
        activity.startActivityForResult(intent, requestCode);
    }
}
