package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.internal.CallbackManagerImpl;

/**
 * Stand-in for Facebook's message dialog (a share service, not rebuilt); see ShareScreen.
 */
public class MessageDialog extends ShareScreen {
    public MessageDialog(Activity activity) {
        super(activity, "com.facebook.share.MESSAGE", CallbackManagerImpl.RequestCodeOffset.Message.toRequestCode());
    }
}
