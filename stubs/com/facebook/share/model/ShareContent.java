package com.facebook.share.model;

import android.net.Uri;

/**
 * Stand-in for Facebook's share content (a share service, not rebuilt).
 */
public abstract class ShareContent {
    private final Uri contentUrl;

    protected ShareContent(Uri contentUrl) {
        this.contentUrl = contentUrl;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }
}
