/*
 * Builds Retrofit API clients over OkHttp. It receives two interceptor sets: createService uses
 * the default set for SmoochApi, and createAuthService uses the auth set for AuthApi. Both share
 * one Gson converter made at construction, whose serialization skips fields marked NoSerialize.
 */
package io.smooch.core.network;

import androidx.annotation.VisibleForTesting;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceFactory {
    private final Set<Interceptor> defaultInterceptors;
    private final Set<Interceptor> authInterceptors;
    /**
     * Converter factory built once in the constructor and passed to every Retrofit instance this
     * class creates.
     */
    private final GsonConverterFactory retrofit;

    public ServiceFactory(final Set<Interceptor> defaultInterceptors, final Set<Interceptor> authInterceptors) {
        this.defaultInterceptors = defaultInterceptors;
        this.authInterceptors = authInterceptors;
        this.retrofit = GsonConverterFactory.create(buildGson());
    }

    private Gson buildGson() {
        return new GsonBuilder()
                .addSerializationExclusionStrategy(new AnnotationExclusionStrategy())
                .create();
    }

    public SmoochApi createService(final String baseUrl) {
        // Each call builds a new OkHttpClient, so services made by separate calls share no client.
        OkHttpClient client = buildClient(defaultInterceptors);
        return buildRetrofit(client, baseUrl, retrofit).create(SmoochApi.class);
    }

    @VisibleForTesting
    OkHttpClient buildClient(final Set<Interceptor> interceptors) {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // Interceptors run in the set's iteration order, which the Set implementation decides.
        for (Interceptor interceptor: interceptors) {
            httpClient.addInterceptor(interceptor);
        }
        return httpClient.build();
    }

    @VisibleForTesting
    Retrofit buildRetrofit(OkHttpClient client, final String baseUrl, GsonConverterFactory gsonConverterFactory) {
        // Retrofit rejects a base URL without a trailing slash, so ".../v1" becomes ".../v1/",
        // while ".../v1/" is kept as is.
        String parsedUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";

        Retrofit.Builder builder = new Retrofit.Builder();
        builder.client(client);
        builder.baseUrl(parsedUrl);
        builder.addConverterFactory(gsonConverterFactory);
        return builder.build();
    }

    public AuthApi createAuthService(final String baseUrl) {
        OkHttpClient client = buildClient(authInterceptors);
        return buildRetrofit(client, baseUrl, retrofit).create(AuthApi.class);
    }
}
