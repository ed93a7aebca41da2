package via.rider.frontend.security;

import android.content.Context;

import java.util.UUID;

import okhttp3.Interceptor;

/**
 * Makes the id sent with each request to the backend, so the request can be traced.
 */
public class RequestIdGenerator {

    /**
     * A new random id for every request.
     */
    public static String generate(Context context, Interceptor.Chain chain) {
        // A random type 4 UUID of 36 characters with hyphens, so in practice no two calls share an
        // id.
        return UUID.randomUUID().toString();
    }
}
