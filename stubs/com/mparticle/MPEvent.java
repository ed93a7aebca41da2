// Stand-in for the mParticle Android SDK (com.mparticle), which no reachable registry serves. Nothing is sent anywhere: events and users are kept in memory only.
package com.mparticle;

import java.util.HashMap;
import java.util.Map;

public class MPEvent {
    private final String eventName;
    private final MParticle.EventType eventType;
    private final Map<String, String> info;

    private MPEvent(Builder builder) {
        eventName = builder.eventName;
        eventType = builder.eventType;
        info = builder.info;
    }

    @Override
    public String toString() {
        return "MPEvent{" + eventName + ", " + eventType + ", " + info + "}";
    }

    public static class Builder {
        private final String eventName;
        private final MParticle.EventType eventType;
        private Map<String, String> info;

        public Builder(String eventName, MParticle.EventType eventType) {
            this.eventName = eventName;
            this.eventType = eventType;
        }

        public Builder info(Map<String, String> info) {
            this.info = info == null ? null : new HashMap<>(info);
            return this;
        }

        public MPEvent build() {
            return new MPEvent(this);
        }
    }
}
