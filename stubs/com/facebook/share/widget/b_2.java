package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.internal.d;

/**
 * Stand-in for Facebook's share dialog (a share service, not rebuilt); see ShareScreen.
 */
public class b_2 extends ShareScreen {
    public b_2(Activity activity) {
        super(activity, "com.facebook.share.SHARE", d.b_2.Share.a());
    }
}
