// Stand-in for the mParticle Android SDK (com.mparticle), which no reachable registry serves. Nothing is sent anywhere: events and users are kept in memory only.
package com.mparticle.identity;

import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.Map;

public class IdentityApiRequest {
    final MParticleUser user;
    final Map<MParticle.IdentityType, String> identities;

    private IdentityApiRequest(Builder builder) {
        user = builder.user;
        identities = new HashMap<>(builder.identities);
    }

    public static Builder withEmptyUser() {
        return new Builder(null);
    }

    public static Builder withUser(MParticleUser user) {
        return new Builder(user);
    }

    public Map<MParticle.IdentityType, String> getUserIdentities() {
        return new HashMap<>(identities);
    }

    public static class Builder {
        private final MParticleUser user;
        private final Map<MParticle.IdentityType, String> identities = new HashMap<>();

        Builder(MParticleUser user) {
            this.user = user;
            if (user != null) {
                identities.putAll(user.getUserIdentities());
            }
        }

        public Builder customerId(String customerId) {
            identities.put(MParticle.IdentityType.CustomerId, customerId);
            return this;
        }

        public Builder email(String email) {
            identities.put(MParticle.IdentityType.Email, email);
            return this;
        }

        public IdentityApiRequest build() {
            return new IdentityApiRequest(this);
        }
    }
}
