/*
 * Retrofit callback that retries a request when the server answers 401. The delegate gets the
 * error and an update callback. When that callback receives a token, it raises the shared attempt
 * count and resends a clone of the call with this same object, so the count carries across
 * retries. Other responses and failures go to the response handler.
 */
package io.smooch.core.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import io.smooch.core.AuthenticationCallback;
import io.smooch.core.AuthenticationDelegate;
import io.smooch.core.AuthenticationError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AuthRetryCallback<T> implements Callback<T> {
    @VisibleForTesting
    int attempts = 0;
    @Nullable
    private final ResponseHandler<T> callback;
    @Nullable
    private final AuthenticationDelegate authDelegate;
    @Nullable
    private final AuthenticationCallback authCallback;

    public AuthRetryCallback(@Nullable final ResponseHandler<T> callback,
                             @Nullable final AuthenticationDelegate authDelegate,
                             @Nullable final AuthenticationCallback authCallback) {
        this.callback = callback;
        this.authDelegate = authDelegate;
        this.authCallback = authCallback;
    }

    @VisibleForTesting
    AuthenticationCallback createUpdateCallback(@NonNull final Call<T> call) {
        return new AuthenticationCallback() {
            @Override
            public void updateToken(@NonNull String token) {
                // The caller's callback sees the token before the resend. The counter rises before
                // the clone is queued, so the next 401 sees the new count.
                if (authCallback != null) {
                    authCallback.updateToken(token);
                }
                attempts++;
                // Re-sends the original request with the refreshed token
                call.clone().enqueue(AuthRetryCallback.this);
            }
        };
    }

    @VisibleForTesting
    AuthenticationError toAuthError(@NonNull final Response<T> response) {
        // For a 401, Retrofit leaves body() null, so the error usually carries an empty string.
        String body = response.body() != null ? response.body().toString() : "";
        return new AuthenticationError(response.code(), body);
    }

    @Override
    public void onFailure(@NonNull Call<T> call, @NonNull Throwable t) {
        if (callback != null) {
            // A transport failure is reported as status 500 with no body. The Throwable is not
            // passed on.
            callback.onResult(false, 500, null);
        }
    }

    @Override
    public void onResponse(@NonNull final Call<T> call, @NonNull final Response<T> response) {
        // On 401 the delegate may supply a new token, at most 5 times per request
        final boolean needToAuthenticate = response.code() == 401 && attempts < 5 && authDelegate != null;
        // Example: after five refreshed tokens, attempts is 5, so a sixth 401 goes to the handler
        // as an unsuccessful 401.
        if (needToAuthenticate) {
            authDelegate.onInvalidAuth(toAuthError(response), createUpdateCallback(call));
        } else if (callback != null) {
            callback.onResult(response.isSuccessful(), response.code(), response.body());
        }
    }
}
