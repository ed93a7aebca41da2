// Stand-in for the mParticle Android SDK (com.mparticle), which no reachable registry serves. Nothing is sent anywhere: events and users are kept in memory only.
package com.mparticle;

import org.json.JSONObject;

public class AttributionResult {
    private int serviceProviderId;
    private JSONObject parameters;
    private String link;

    public int getServiceProviderId() {
        return serviceProviderId;
    }

    public JSONObject getParameters() {
        return parameters;
    }

    public String getLink() {
        return link;
    }

    @Override
    public String toString() {
        return "AttributionResult{serviceProviderId=" + serviceProviderId + ", link=" + link + ", parameters=" + parameters + "}";
    }
}
