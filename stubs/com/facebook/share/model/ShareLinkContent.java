package com.facebook.share.model;

import android.net.Uri;

/**
 * Stand-in for Facebook's link share content (a share service, not rebuilt).
 */
public class ShareLinkContent extends ShareContent {
    private final String quote;

    private ShareLinkContent(Uri contentUrl, String quote) {
        super(contentUrl);
        this.quote = quote;
    }

    public String getQuote() {
        return quote;
    }

    public static class Builder {
        private Uri contentUrl;
        private String quote;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setQuote(String quote) {
            this.quote = quote;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(contentUrl, quote);
        }
    }
}
