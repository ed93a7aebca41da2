/*
 * Tells the server whether push is on by adding a header to each request.
 */
package io.smooch.core.network;

import androidx.annotation.Nullable;

import io.smooch.core.service.ServiceState;

public class PushStatusInterceptor extends HeaderInterceptor {
    private final ServiceState service;

    public PushStatusInterceptor(final ServiceState service) {
        super("x-smooch-push");
        this.service = service;
    }

    @Nullable
    @Override
    String headerValue() {
        // The value is never null, so the header is always sent: "enabled" whenever a push token
        // is set, "disabled" otherwise.
        return service.getPushToken() != null ? "enabled" : "disabled";
    }
}
