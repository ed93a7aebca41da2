// Stand-in for the mParticle Android SDK (com.mparticle), which no reachable registry serves. Nothing is sent anywhere: events and users are kept in memory only.
package com.mparticle;

import java.util.UUID;

public class InternalSession {
    private final String sessionUUID = UUID.randomUUID().toString();

    public String getSessionUUID() {
        return sessionUUID;
    }
}
