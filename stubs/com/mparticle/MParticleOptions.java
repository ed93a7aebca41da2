// Stand-in for the mParticle Android SDK (com.mparticle), which no reachable registry serves. Nothing is sent anywhere: events and users are kept in memory only.
package com.mparticle;

import android.content.Context;

import com.mparticle.identity.BaseIdentityTask;
import com.mparticle.identity.IdentityApiRequest;

public class MParticleOptions {
    private final Builder builder;

    private MParticleOptions(Builder builder) {
        this.builder = builder;
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    IdentityApiRequest getIdentifyRequest() {
        return builder.identifyRequest;
    }

    BaseIdentityTask getIdentifyTask() {
        return builder.identifyTask;
    }

    public static class Builder {
        private final Context context;
        private String apiKey;
        private String apiSecret;
        private MParticle.LogLevel logLevel;
        /**
         * The listener is kept but never called here, so no attribution result or error ever
         * reaches it, unlike the SDK, which passes kit attribution results to it.
         */
        private AttributionListener attributionListener;
        private BaseIdentityTask identifyTask;
        private IdentityApiRequest identifyRequest;
        private int sessionTimeout;

        Builder(Context context) {
            this.context = context;
        }

        public Builder credentials(String apiKey, String apiSecret) {
            this.apiKey = apiKey;
            this.apiSecret = apiSecret;
            return this;
        }

        public Builder logLevel(MParticle.LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder attributionListener(AttributionListener listener) {
            attributionListener = listener;
            return this;
        }

        public Builder identifyTask(BaseIdentityTask task) {
            identifyTask = task;
            return this;
        }

        public Builder identify(IdentityApiRequest request) {
            identifyRequest = request;
            return this;
        }

        public Builder sessionTimeout(int seconds) {
            sessionTimeout = seconds;
            return this;
        }

        public MParticleOptions build() {
            return new MParticleOptions(this);
        }
    }
}
