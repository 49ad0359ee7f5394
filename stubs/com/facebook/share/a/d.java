package com.facebook.share.a;

import android.net.Uri;

/**
 * Stand-in for Facebook's share content (a share service, not rebuilt).
 */
public abstract class d {
    private final Uri contentUrl;

    protected d(Uri contentUrl) {
        this.contentUrl = contentUrl;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }
}
