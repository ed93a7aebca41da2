// Stand-in for the Facebook Share SDK (com.facebook.share, com.facebook.internal) under the member names the code uses (g() is show), since the served SDK has other names. The Facebook app is never there: canShow answers false.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {
    private final String quote;
    private final Uri contentUrl;

    private ShareLinkContent(Builder builder) {
        quote = builder.quote;
        contentUrl = builder.contentUrl;
    }

    public String getQuote() {
        return quote;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }

    public static final class Builder {
        private String quote;
        private Uri contentUrl;

        /** setQuote */
        public Builder s(String quote) {
            this.quote = quote;
            return this;
        }

        /** setContentUrl */
        public Builder h(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
