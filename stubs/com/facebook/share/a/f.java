package com.facebook.share.a;

import android.net.Uri;

/**
 * Stand-in for Facebook's link share content (a share service, not rebuilt).
 */
public class f extends d {
    private final String quote;

    private f(Uri contentUrl, String quote) {
        super(contentUrl);
        this.quote = quote;
    }

    public String getQuote() {
        return quote;
    }

    public static class a_2 {
        private Uri contentUrl;
        private String quote;

        public a_2 a(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public a_2 f(String quote) {
            this.quote = quote;
            return this;
        }

        public f a() {
            return new f(contentUrl, quote);
        }
    }
}
