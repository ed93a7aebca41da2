/*
 * Collects the network settings through the Builder and applies them when start() runs. The
 * middleware goes into a static field that BaseRequest reads on each send and failure, and the
 * other settings go to APIManager.init. Until start() runs, BaseRequest finds no middleware and
 * falls back to its own plain errors.
 */
package via.rider.infra.frontend;

import android.content.Context;

import com.fasterxml.jackson.databind.module.SimpleModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Interceptor;

import via.rider.infra.InfraConsts;
import via.rider.infra.InfraModule;

/**
 * Starts the network layer: builds the APIManager for the given base URL and API interfaces, and
 * installs the response middleware every BaseRequest reports to.
 */
public class NetworkModule implements InfraModule {

    /**
     * Static, so requests reach it without a reference to the module; a later start() of another
     * module replaces it.
     */
    private static NetworkResponseMiddleware sNetworkResponseMiddleware;

    private final String mBaseUrl;
    private final List<Class> mApiClasses;
    private final long mDefaultTimeoutInMillis;
    private final NetworkResponseMiddleware mNetworkResponseMiddleware;
    private final List<Interceptor> mInterceptors;
    private final LoggingInterceptorConfig mLoggingInterceptorConfig;
    private final SimpleModule mSimpleModule;

    private NetworkModule(Builder builder) {
        mBaseUrl = builder.mBaseUrl;
        mApiClasses = builder.mApiClasses;
        mDefaultTimeoutInMillis = builder.mDefaultTimeoutInMillis;
        mNetworkResponseMiddleware = builder.mNetworkResponseMiddleware;
        // The module holds the builder's interceptor list itself rather than a copy.
        mInterceptors = builder.mInterceptors;
        mLoggingInterceptorConfig = builder.mLoggingInterceptorConfig;
        mSimpleModule = builder.mSimpleModule;
    }

    @Override
    public void start(Context context) {
        // Set before APIManager.init, so the middleware is in place once the API manager exists.
        sNetworkResponseMiddleware = mNetworkResponseMiddleware;
        // The interceptors are passed as an array, in the order they were added.
        APIManager.init(mBaseUrl, mApiClasses, mDefaultTimeoutInMillis, mLoggingInterceptorConfig,
                mInterceptors.toArray(new Interceptor[0]), mSimpleModule);
    }

    /**
     * Null until the module has started or when none was given.
     */
    static NetworkResponseMiddleware getNetworkResponseMiddleware() {
        return sNetworkResponseMiddleware;
    }

    public static class Builder {
        private final String mBaseUrl;
        private final List<Class> mApiClasses;
        /**
         * Used unless withDefaultTimeoutInMillis sets another value.
         */
        private long mDefaultTimeoutInMillis = InfraConsts.DEFAULT_TIMEOUT_IN_MILLIS;
        /**
         * May stay null; BaseRequest then skips every middleware hook.
         */
        private NetworkResponseMiddleware mNetworkResponseMiddleware;
        private final List<Interceptor> mInterceptors = new ArrayList<>();
        private LoggingInterceptorConfig mLoggingInterceptorConfig;
        private SimpleModule mSimpleModule;

        /**
         * @param baseUrl    the backend every API interface is called on
         * @param apiClasses the Retrofit interfaces to create
         */
        public Builder(String baseUrl, Class... apiClasses) {
            mBaseUrl = baseUrl;
            // The varargs array is copied into a new list; when no classes are given the list is
            // empty.
            mApiClasses = new ArrayList<>(Arrays.asList(apiClasses));
        }

        public Builder withDefaultTimeoutInMillis(long defaultTimeoutInMillis) {
            mDefaultTimeoutInMillis = defaultTimeoutInMillis;
            return this;
        }

        public Builder withNetworkResponseMiddleware(NetworkResponseMiddleware middleware) {
            mNetworkResponseMiddleware = middleware;
            return this;
        }

        /**
         * Interceptors run in the order they were added, before the request logger.
         */
        public Builder withInterceptor(Interceptor interceptor) {
            mInterceptors.add(interceptor);
            return this;
        }

        /**
         * Without a config, null is passed on to APIManager.init.
         */
        public Builder withLoggingInterceptorConfig(LoggingInterceptorConfig config) {
            mLoggingInterceptorConfig = config;
            return this;
        }

        public Builder withSimpleModule(SimpleModule simpleModule) {
            mSimpleModule = simpleModule;
            return this;
        }

        /**
         * Each build() makes a new module from the builder's current values.
         */
        public NetworkModule build() {
            return new NetworkModule(this);
        }
    }
}
