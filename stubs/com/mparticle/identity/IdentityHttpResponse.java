// Stand-in for the mParticle Android SDK (com.mparticle), which no reachable registry serves. Nothing is sent anywhere: events and users are kept in memory only.
package com.mparticle.identity;

import java.util.ArrayList;
import java.util.List;

public class IdentityHttpResponse {
    private final int httpCode;
    private final long mpId;
    private final List<String> errors = new ArrayList<>();

    public IdentityHttpResponse(int httpCode, long mpId) {
        this.httpCode = httpCode;
        this.mpId = mpId;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public long getMpId() {
        return mpId;
    }

    public List<String> getErrors() {
        return errors;
    }

    @Override
    public String toString() {
        return "IdentityHttpResponse{httpCode=" + httpCode + ", mpId=" + mpId + ", errors=" + errors + "}";
    }
}
