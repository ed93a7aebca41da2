/*
 * Adjusts each outgoing OkHttp request just before it is sent: it picks per-request connect, read
 * and write timeouts, and it rewrites the request's headers. intercept calls getTimeout three
 * times, once per timeout kind, and each call falls back to the chain's current value. getTimeout
 * prefers a numeric "timeout" header, read as milliseconds, then a per-path timeout in seconds
 * from the rider configuration, then that fallback. getChainWithHeaders then rebuilds the request
 * without the "timeout" header. It adds a language header, city and tenant headers when they are
 * known, and a generated "rbzid" id only when the request's host appears in the configured server
 * base URL.
 */
package via.rider.frontend.interceptors;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import via.rider.ViaRiderApplication;
import via.rider.frontend.security.RequestIdGenerator;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.LocaleUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.managers.AppSettings;
import via.rider.repository.CityRepository;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.util.TextDisplayUtil;

public class TimeoutHeaderInterceptor implements Interceptor {

    protected static final ViaLogger LOGGER = ViaLogger.getLogger(TimeoutHeaderInterceptor.class);

    // -----------------------------------------------------------------------
    // Private Fields
    // -----------------------------------------------------------------------

    @NonNull
    private Context mContext;

    // -----------------------------------------------------------------------
    // Constructor
    // -----------------------------------------------------------------------

    public TimeoutHeaderInterceptor(@NonNull final Context context) {
        // The context is held for the interceptor's lifetime; the city, locale, tenant resource
        // and configuration lookups all go through it.
        mContext = context;
    }

    // -----------------------------------------------------------------------
    // Private Methods
    // -----------------------------------------------------------------------

    private Long getCityId() {
        // Called only through ObjectUtils.resolveOrElse below, which supplies
        // CityRepository.EMPTY_CITY_ID as the alternative value.
        return new CityRepository(mContext).getCity().getCityId();
    }

    private Request getChainWithHeaders(@NonNull final Chain chain) throws IOException {
        final String hostName = chain.request().url().host();
        // The "timeout" header is an instruction to this interceptor only, so it is stripped
        // before the request goes out. getTimeout reads it from chain.request(), the original
        // request, so removing it from the rebuilt copy does not hide it from that lookup.
        final Request.Builder builder = chain.request().newBuilder()
                                     .removeHeader("timeout")
                                     .addHeader("Accept-Language", LocaleUtils.getLocale(mContext));

        final Long cityId = ObjectUtils.resolveOrElse(this::getCityId, CityRepository.EMPTY_CITY_ID);

        // The comparison uses equals because both values are boxed Longs. The city header is sent
        // only when a real id was resolved.
        if (!CityRepository.EMPTY_CITY_ID.equals(cityId))
            builder.addHeader("x-via-city-id", String.valueOf(cityId));

        // The tenant id is looked up as a string resource by name. TextUtils.isEmpty treats both
        // null and "" as empty, so in either case no tenant header is added.
        final String tenantId = TextDisplayUtil.getStringResourceByName(mContext, "string_tenant_id");
        if (!TextUtils.isEmpty(tenantId))
            builder.addHeader("x-via-tenant", tenantId);

        final String serverBaseUrl = AppSettings.getInstance(ViaRiderApplication.getInstance()).getServerBaseUrl();
        if (serverBaseUrl.toLowerCase(Locale.US).contains(hostName.toLowerCase(Locale.US))) {
            builder.addHeader("rbzid", RequestIdGenerator.generate(mContext, chain));
        }

        return builder.build();
    }

    private int getConnectTimeout(@NonNull final Chain chain) {
        // Each of the three timeout kinds passes its own current chain value, so a timeout with no
        // override is set back to the value it already had.
        return getTimeout(chain, chain.connectTimeoutMillis());
    }

    private int getReadTimeout(@NonNull final Chain chain) {
        return getTimeout(chain, chain.readTimeoutMillis());
    }

    /**
     * Worked cases: header "15000" gives 15000 ms. With no header and a configured timeout of 20,
     * it gives 20000 ms. A header "abc" makes parseInt throw, and the catch returns the default
     * without ever trying the configuration.
     */
    private int getTimeout(@NonNull final Chain chain, int defaultValue) {
        try {
            // Header timeout has the highest priority
            final String timeoutHeader = chain.request().header("timeout");
            if (!TextUtils.isEmpty(timeoutHeader)) {
                return Integer.parseInt(timeoutHeader);
            }

            // If the header isn't set, look for the timeout in the api configuration
            final String requestPath = chain.request().url().url().getPath();
            final Integer timeout = ObjectUtils.resolveOrNull(() -> getApiTimeout(requestPath));
            if (timeout != null) {
                // The configured value is in seconds. It is widened to long milliseconds and then
                // cast back to int for the with*Timeout calls.
                return (int) TimeUnit.SECONDS.toMillis(timeout);
            }

        } catch (Exception e) {
            // Any failure in either lookup is logged and then ends in the chain's default.
            LOGGER.error("Failed to get timeout", e);
        }

        // Use okHttp timeout default
        return defaultValue;
    }

    /**
     * Called only through ObjectUtils.resolveOrNull. When that returns null, getTimeout moves on
     * to the default.
     */
    private Integer getApiTimeout(String requestPath) {
        final RiderConfigurationRepository riderConfigurationRepository = RiderConfigurationRepository.getInstance(mContext);
        return riderConfigurationRepository.getApisConfig(requestPath).getTimeout();
    }

    private int getWriteTimeout(@NonNull final Chain chain) {
        return getTimeout(chain, chain.writeTimeoutMillis());
    }

    // -----------------------------------------------------------------------
    // Interceptor Interface
    // -----------------------------------------------------------------------

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        // Each with*Timeout call returns a chain carrying the new setting, and proceed sends the
        // rebuilt request on that chain. Both the timeout lookups and the header rebuild read the
        // original request.
        return chain
                .withConnectTimeout(getConnectTimeout(chain), TimeUnit.MILLISECONDS)
                .withReadTimeout(getReadTimeout(chain), TimeUnit.MILLISECONDS)
                .withWriteTimeout(getWriteTimeout(chain), TimeUnit.MILLISECONDS)
                .proceed(getChainWithHeaders(chain));
    }

}
