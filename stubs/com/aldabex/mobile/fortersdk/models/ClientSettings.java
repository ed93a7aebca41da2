// Stand-in for the Aldabex (fraud-protection) Android SDK internals, which no reachable registry serves.
package com.aldabex.mobile.fortersdk.models;

/**
 * Has getters but no setters, so every field stays null or false, except the connect timeout of
 * 15000.
 */
public class ClientSettings {
    private String mobileUid;
    private String siteId;
    private String accountId;
    private String userAgent;
    private boolean encryptionEnabled;
    private boolean getEnabled;
    private boolean gzipEnabled;
    private int connectTimeout = 15000;

    public String getMobileUid() {
        return mobileUid;
    }

    public String getSiteId() {
        return siteId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public boolean isEncryptionEnabled() {
        return encryptionEnabled;
    }

    public boolean isGetEnabled() {
        return getEnabled;
    }

    public boolean isGzipEnabled() {
        return gzipEnabled;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }
}
