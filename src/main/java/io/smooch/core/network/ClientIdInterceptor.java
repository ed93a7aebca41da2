/*
 * Adds the client id header, read from ServiceState on every request. A null id leaves the header
 * off.
 */
package io.smooch.core.network;

import androidx.annotation.Nullable;

import io.smooch.core.service.ServiceState;

public class ClientIdInterceptor extends HeaderInterceptor {
    private final ServiceState service;

    public ClientIdInterceptor(final ServiceState service) {
        super("x-smooch-clientid");
        this.service = service;
    }

    @Nullable
    @Override
    String headerValue() {
        return this.service.getClientId();
    }
}
