package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.internal.d;

/**
 * Stand-in for Facebook's message dialog (a share service, not rebuilt); see ShareScreen.
 */
public class a_2 extends ShareScreen {
    public a_2(Activity activity) {
        super(activity, "com.facebook.share.MESSAGE", d.b_2.Message.a());
    }
}
