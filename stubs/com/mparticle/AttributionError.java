// Stand-in for the mParticle Android SDK (com.mparticle), which no reachable registry serves. Nothing is sent anywhere: events and users are kept in memory only.
package com.mparticle;

public class AttributionError {
    private int serviceProviderId;
    private String message;

    public int getServiceProviderId() {
        return serviceProviderId;
    }

    public String getMessage() {
        return message;
    }
}
