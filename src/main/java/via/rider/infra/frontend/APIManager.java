/*
 * Holds one process-wide Retrofit setup. init builds an OkHttp client, a Jackson-configured
 * Retrofit and a proxy for each listed API interface, then stores its arguments in static fields.
 * changeBaseUrl and getNewInstance rebuild the singleton from those stored arguments, so init must
 * run before either of them. Callers get interface proxies through getInstance().getApi.
 * getLastStateForCall reads per-URL call state that the event listener collects on this instance's
 * client.
 */
package via.rider.infra.frontend;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import via.rider.infra.frontend.interceptors.CurlLoggerInterceptor;
import via.rider.infra.logging.ViaLogger;

public class APIManager {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(APIManager.class);

    private static APIManager sApiManager;
    /**
     * Static arguments from the last init call, reused by changeBaseUrl and getNewInstance;
     * getRetrofit also overwrites mSimpleModule on every construction.
     */
    private static String sBaseUrl;
    private static Interceptor[] mInterceptors;
    private static long mDefaultTimeoutInMillis;
    private static LoggingInterceptorConfig mLoggingInterceptorConfig;
    private static List<Class> mClientApiClasses;
    private static SimpleModule mSimpleModule;
    /**
     * An instance field that is null when the constructor runs, so each new APIManager builds its
     * own client in getRetrofit.
     */
    private OkHttpClient mOkHttpClient;
    /**
     * Attached to every client this instance builds through initHttpClient, and read by
     * getLastStateForCall.
     */
    private final OkHttpEventListener mEventListener = new OkHttpEventListener();
    /**
     * Maps each API interface class to the Retrofit proxy created for it.
     */
    private final Map<Class, Object> mClientApis;

    private APIManager(String baseUrl, List<Class> clientApiClasses, long defaultTimeoutInMillis,
                       LoggingInterceptorConfig loggingInterceptorConfig,
                       Interceptor[] optionalInterceptors, SimpleModule simpleModule) {
        LOGGER.debug("APIManager() - create");

        // create retrofit instance
        Retrofit retrofit = getRetrofit(baseUrl, defaultTimeoutInMillis,
                loggingInterceptorConfig, optionalInterceptors, simpleModule);

        // group of all client apis
        this.mClientApis = new HashMap<Class, Object>();

        // Creates a proxy for every listed class up front; if a class is listed twice, the later
        // proxy replaces the earlier one.
        for (Class cls : clientApiClasses) {
            this.mClientApis.put(cls, retrofit.create(cls));
        }
    }

    /**
     * Runs through init, so the new URL is also stored and later getNewInstance calls keep it;
     * proxies fetched earlier still belong to the old instance.
     */
    public static void changeBaseUrl(String newBaseUrl) {
        init(newBaseUrl, mClientApiClasses, mDefaultTimeoutInMillis,
                mLoggingInterceptorConfig, mInterceptors, mSimpleModule);
    }

    /**
     * Returns null until init has run.
     */
    public static APIManager getInstance() {
        return sApiManager;
    }

    /**
     * Replaces the singleton with a fresh client and fresh proxies built from the stored init
     * arguments.
     */
    public static synchronized APIManager getNewInstance() {
        LOGGER.debug("APIManager - getNewInstance()");
        sApiManager = new APIManager(
                sBaseUrl, mClientApiClasses, mDefaultTimeoutInMillis,
                mLoggingInterceptorConfig, mInterceptors, mSimpleModule);
        return sApiManager;
    }

    /**
     * Reads mSimpleModule, which getRetrofit sets just before calling this, so the module
     * registered here is the current construction's.
     */
    private static ObjectMapper getObjectMapper() {
        LOGGER.debug("prepare object mapper");

        // Enums are read by toString but written by ordinal index, so reordering enum constants
        // changes the numbers sent to the server.
        ObjectMapper mapper = new ObjectMapper()
                // will use Enum.toString() instead of Enum.name()
                .enable(DeserializationFeature.READ_ENUMS_USING_TO_STRING)

                // will read single-value arrays as normal values
                .enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
                // if a value is not found while parsing an enum, returns null instead of failing
                .enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL)
                // don't fail when unknown properties are found
                .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)

                // will write enums as numbers
                .enable(SerializationFeature.WRITE_ENUMS_USING_INDEX);

        if (mSimpleModule != null) {
            mapper.registerModule(mSimpleModule);
        }

        return mapper;
    }

    private Retrofit getRetrofit(String baseUrl, long defaultTimeoutInMillis,
                          LoggingInterceptorConfig loggingInterceptorConfig,
                          Interceptor[] optionalInterceptors, SimpleModule simpleModule) {
        LOGGER.debug("prepare retrofit");
        mSimpleModule = simpleModule;

        // A new instance always starts with a null client, so the client is built once per
        // instance and shared by its Retrofit.
        if (mOkHttpClient == null) {
            mOkHttpClient = initHttpClient(defaultTimeoutInMillis, loggingInterceptorConfig, optionalInterceptors);
        }

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();

        retrofitBuilder.client(mOkHttpClient);
        retrofitBuilder.baseUrl(baseUrl);
        // Retrofit tries converter factories in the order added, so String and primitive bodies
        // are handled as text and other types fall through to Jackson.
        retrofitBuilder.addConverterFactory(ScalarsConverterFactory.create());
        retrofitBuilder.addConverterFactory(JacksonConverterFactory.create(getObjectMapper()));
        // Callbacks run on a cached thread pool rather than the main thread, so callback code must
        // switch threads before touching UI.
        retrofitBuilder.callbackExecutor(Executors.newCachedThreadPool());

        return retrofitBuilder.build();
    }

    public static void init(
            String baseUrl, List<Class> clientApis, long defaultTimeoutInMillis,
            LoggingInterceptorConfig loggingInterceptorConfig,
            Interceptor[] optionalInterceptors,
            SimpleModule simpleModule) {
        // The instance is built before the stored fields change, so if construction throws, the
        // earlier base URL, API list, timeout and interceptors stay in place.
        sApiManager = new APIManager(
                baseUrl, clientApis, defaultTimeoutInMillis,
                loggingInterceptorConfig, optionalInterceptors, simpleModule);

        sBaseUrl = baseUrl;
        mClientApiClasses = clientApis;
        mDefaultTimeoutInMillis = defaultTimeoutInMillis;
        mLoggingInterceptorConfig = loggingInterceptorConfig;
        mInterceptors = optionalInterceptors;
        mSimpleModule = simpleModule;
    }

    @SuppressWarnings("unchecked")
    public <ApiCls> ApiCls getApi(Class<ApiCls> cls) {
        // Returns null for any class not passed to init.
        if (this.mClientApis != null && this.mClientApis.containsKey(cls)) {
            return (ApiCls) this.mClientApis.get(cls);
        }

        return null;
    }

    @Nullable
    public CallState getLastStateForCall(Call call){
        // Looks up state by the request URL alone, so two calls to the same URL cannot be told
        // apart here.
        return mEventListener.getLastStateForUrl(call.request().url());
    }

    @Nullable
    public OkHttpClient getOkHttpClient(){
        return mOkHttpClient;
    }

    /**
     * Builds a separate client with its own timeout plus the stored logging config and
     * interceptors; mOkHttpClient and existing proxies are left unchanged.
     */
    public OkHttpClient initHttpClient(long defaultTimeoutInMillis) {
        return initHttpClient(defaultTimeoutInMillis, mLoggingInterceptorConfig, mInterceptors);
    }

    public OkHttpClient initHttpClient(long defaultTimeoutInMillis,
                                       LoggingInterceptorConfig loggingInterceptorConfig,
                                       Interceptor[] optionalInterceptors) {
        LOGGER.debug("prepare HTTP client with timeout = " + defaultTimeoutInMillis);

        try {
            final OkHttpClient.Builder builder = new OkHttpClient.Builder();

            // OkHttp runs application interceptors in the order they are added, so caller
            // interceptors come before the curl logger; a null array fails here and is rethrown
            // wrapped.
            for (Interceptor i : optionalInterceptors) {
                builder.addInterceptor(i);
            }
            // Connection failures are not retried, so each failure reaches the caller and the
            // event listener.
            builder.addInterceptor(new CurlLoggerInterceptor(loggingInterceptorConfig.getValuesToHide(),
                    loggingInterceptorConfig.getUrlToNotBeautify()))
                    .retryOnConnectionFailure(false)
                    .eventListener(mEventListener);

            // One value sets the connect, read and write timeouts alike; for example, 30000 gives
            // each phase up to 30 seconds.
            builder
                    .connectTimeout(defaultTimeoutInMillis, TimeUnit.MILLISECONDS)
                    .readTimeout(defaultTimeoutInMillis, TimeUnit.MILLISECONDS)
                    .writeTimeout(defaultTimeoutInMillis, TimeUnit.MILLISECONDS);

            return builder.build();
        } catch (Exception e) {
            // Any builder failure, including a null logging config, comes out as an unchecked
            // RuntimeException that wraps the cause.
            throw new RuntimeException(e);
        }
    }
}
