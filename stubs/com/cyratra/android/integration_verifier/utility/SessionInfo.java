// Stand-in for the Taboola Android SDK (published here under com.cyratra.android) and its integration verifier, which no reachable registry serves.
package com.cyratra.android.integration_verifier.utility;

public class SessionInfo {
    private final String publisherId;
    private final String sessionId;

    public SessionInfo(String publisherId, String sessionId) {
        this.publisherId = publisherId;
        this.sessionId = sessionId;
    }

    public String getPublisherId() {
        return publisherId;
    }

    public String getSessionId() {
        return sessionId;
    }
}
