/*
 * Base for OkHttp interceptors that each attach one header. Subclasses fix the name in the
 * constructor and supply the value through headerValue, which intercept calls once per request.
 */
package io.smooch.core.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.text.Normalizer;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

abstract class HeaderInterceptor implements Interceptor {
    @NonNull
    private final String headerName;

    HeaderInterceptor(@NonNull String headerName) {
        this.headerName = headerName;
    }

    // Decomposes accented characters and drops everything outside ASCII, as header values must be ASCII
    private String stripNonAscii(@NonNull String s) {
        // Example: "Café" becomes "Cafe" plus a combining accent, and the accent is then removed,
        // giving "Cafe".
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
    }

    @Nullable
    abstract String headerValue();

    @NonNull
    final String getHeaderName() {
        return headerName;
    }

    @NonNull
    @Override
    public final Response intercept(@NonNull final Chain chain) throws IOException {
        final Request.Builder requestBuilder = chain.request().newBuilder();
        final String headerValue = headerValue();
        if (headerValue != null) {
            // addHeader appends rather than replaces, so a header of the same name already on the
            // request stays. A null value skips the header, but an empty string is still added.
            requestBuilder.addHeader(getHeaderName(), stripNonAscii(headerValue));
        }
        return chain.proceed(requestBuilder.build());
    }
}
