// Stand-in for the mParticle Android SDK (com.mparticle), which no reachable registry serves. Nothing is sent anywhere: events and users are kept in memory only.
package com.mparticle.identity;

import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.Map;

public class MParticleUser {
    private final long id;
    private final Map<String, Object> attributes = new HashMap<>();
    private final Map<MParticle.IdentityType, String> identities = new HashMap<>();

    MParticleUser(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public synchronized boolean setUserAttribute(String key, Object value) {
        attributes.put(key, value);
        return true;
    }

    public synchronized Map<String, Object> getUserAttributes() {
        return new HashMap<>(attributes);
    }

    public synchronized Map<MParticle.IdentityType, String> getUserIdentities() {
        return new HashMap<>(identities);
    }

    synchronized void setUserIdentities(Map<MParticle.IdentityType, String> values) {
        identities.putAll(values);
    }

    @Override
    public String toString() {
        return "MParticleUser{id=" + id + ", identities=" + getUserIdentities() + "}";
    }
}
