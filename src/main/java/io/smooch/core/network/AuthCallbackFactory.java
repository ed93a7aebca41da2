/*
 * Wraps response handlers in AuthRetryCallback so that each request can retry on a 401 using the
 * authentication delegate held here.
 */
package io.smooch.core.network;

import androidx.annotation.Nullable;

import io.smooch.core.AuthenticationCallback;
import io.smooch.core.AuthenticationDelegate;

import retrofit2.Callback;

public class AuthCallbackFactory {
    @Nullable
    private final AuthenticationDelegate authDelegate;

    public AuthCallbackFactory(@Nullable AuthenticationDelegate authDelegate) {
        this.authDelegate = authDelegate;
    }

    public <T> Callback<T> createCallback(final ResponseHandler<T> callback, @Nullable final AuthenticationCallback authCallback) {
        // Each call makes a new callback with its own attempt counter. A null delegate turns
        // retrying off.
        return new AuthRetryCallback<>(callback, authDelegate, authCallback);
    }
}
