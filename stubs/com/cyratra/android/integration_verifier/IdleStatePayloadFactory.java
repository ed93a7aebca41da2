// Stand-in for the Taboola Android SDK (published here under com.cyratra.android) and its integration verifier, which no reachable registry serves.
// The verifier's shared state: the session its reports name. No publisher is set up here.
package com.cyratra.android.integration_verifier;

import com.cyratra.android.integration_verifier.utility.SessionInfo;

import java.util.UUID;

public class IdleStatePayloadFactory {
    private static final IdleStatePayloadFactory INSTANCE = new IdleStatePayloadFactory();

    private final SessionInfo sessionInfo = new SessionInfo(null, UUID.randomUUID().toString());

    private IdleStatePayloadFactory() {
    }

    public static IdleStatePayloadFactory getInstance() {
        return INSTANCE;
    }

    public SessionInfo getSessionInfo() {
        return sessionInfo;
    }
}
