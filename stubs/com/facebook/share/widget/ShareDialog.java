package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.internal.CallbackManagerImpl;

/**
 * Stand-in for Facebook's share dialog (a share service, not rebuilt); see ShareScreen.
 */
public class ShareDialog extends ShareScreen {
    public ShareDialog(Activity activity) {
        super(activity, "com.facebook.share.SHARE", CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode());
    }
}
