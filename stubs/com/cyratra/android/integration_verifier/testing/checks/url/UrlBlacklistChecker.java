// Stand-in for the Taboola Android SDK (published here under com.cyratra.android) and its integration verifier, which no reachable registry serves.
// Rejects crawling urls that can never be crawled: non-http(s), local and test hosts.
package com.cyratra.android.integration_verifier.testing.checks.url;

import android.net.Uri;

public class UrlBlacklistChecker {
    private String reason;

    public boolean isBlacklisted(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || !(scheme.equals("http") || scheme.equals("https"))) {
            reason = "The url must start with http:// or https://";
            return true;
        }
        if (host == null || host.equals("localhost") || host.startsWith("127.") || host.endsWith(".local")
                || host.equals("example.com") || host.endsWith(".example.com")) {
            reason = "The url host can not be crawled: " + host;
            return true;
        }
        reason = null;
        return false;
    }

    public String getReason() {
        return reason;
    }
}
