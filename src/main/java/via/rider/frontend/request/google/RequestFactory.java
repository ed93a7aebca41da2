package via.rider.frontend.request.google;

import via.rider.ViaRiderApplication;
import via.rider.analytics.logs.trip.LocationApiResponseAnalyticsLog;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.RiderBaseRequest;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.frontend.response.BaseResponse;
import via.rider.repository.CityRepository;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.FeatureToggleRepository;
import via.rider.tracking.MParticleTracker;
import via.rider.analytics.helpers.MapsProviderUtils;
import via.rider.util.ClientInfoFactory;

/**
 * A factory to create and wrap requests with analytics listeners.
 *
 * @param <DirectRequest> The Service Request without proxy
 * @param <ProxyRequest>  The Service Request with proxy
 * @param <ResponseType>  The Response Body
 */
public abstract class RequestFactory<DirectRequest extends RiderBaseRequest,
    ProxyRequest extends ProxiedRequest, ResponseType extends BaseResponse> implements GoogleRequestBase<ResponseType> {

    /**
     * @return {@link LocationApiResponseAnalyticsLog.ApiType} describing the api used
     */
    protected abstract LocationApiResponseAnalyticsLog.ApiType getWebServiceTypeForAnalytics();

    /**
     * @param responseListener wrapped with analytics
     * @param errorListener    wrapped with analytics
     * @return a service request without proxy
     */
    protected abstract DirectRequest getDirectRequest(ResponseListener<ResponseType> responseListener,
                                                      ErrorListener errorListener);

    /**
     * @return the google status from the response
     */
    protected abstract String getGoogleStatus(ResponseType responseBody);

    /**
     * @param responseListener wrapped with analytics
     * @param errorListener    wrapped with analytics
     * @return a service request with proxy
     */
    protected abstract ProxyRequest getProxyRequest(WhoAmI whosAsking, Long cityId, ClientInfo clientInfo,
                                                    ResponseListener<ResponseType> responseListener,
                                                    ErrorListener errorListener);

    /**
     * Returns a proxied or a direct service request, depending on the google proxy feature toggle,
     * with its listeners wrapped for analytics tracking.
     *
     * @param responseListener original callback from view to call back on
     * @param errorListener    original callback from view to call back on
     * @return a request wrapped with listeners for tracking
     */
    public RiderBaseRequest createRequest(ResponseListener<ResponseType> responseListener,
                                          ErrorListener errorListener) {
        // The toggle is read once for each call to createRequest, so each request keeps the mode
        // it was created with.
        ViaRiderApplication context = ViaRiderApplication.getInstance();
        boolean isProxyEnabled = new FeatureToggleRepository(context).isGoogleProxyEnabled();

        // Store a time in milliseconds of when the request started for analytics logging
        long requestStartTime = System.currentTimeMillis();

        // Also wrap the listeners with analytics behavior
        ResponseListener<ResponseType> responseListenerDecorator =
            wrapResponseListenerWithAnalytics(responseListener, isProxyEnabled, requestStartTime);
        // Both listeners capture the same start time and proxy flag, so success and error logs
        // measure latency the same way.
        ErrorListener errorListenerDecorator =
            wrapErrorListenerWithAnalytics(errorListener, isProxyEnabled, requestStartTime);

        RiderBaseRequest request;
        // If the proxy is enabled, construct request with proxy otherwise use direct request
        if (isProxyEnabled) {
            // Identity, city and client info are needed only for proxied requests. Direct requests
            // never read these repositories.
            CredentialsRepository credentialsRepository = new CredentialsRepository(context);
            // A missing credential becomes null and is passed on as a null identity; this code
            // does not reject it.
            WhoAmI whosAsking = credentialsRepository.getCredentials().orElse(null);
            CityRepository cityRepository = new CityRepository(context);
            // Throws a NullPointerException if getCity() returns null.
            Long cityId = cityRepository.getCity().getCityId();
            ClientInfoFactory clientInfoFactory = new ClientInfoFactory(context);
            ClientInfo clientInfo = clientInfoFactory.buildClientInfo();

            request = getProxyRequest(whosAsking, cityId, clientInfo, responseListenerDecorator, errorListenerDecorator);
        } else {
            request = getDirectRequest(responseListenerDecorator, errorListenerDecorator);
        }
        return request;
    }

    /**
     * The returned listener logs the error first and only then forwards it to the caller's
     * listener.
     */
    private ErrorListener wrapErrorListenerWithAnalytics(ErrorListener errorListener,
                                                         boolean isProxyEnabled,
                                                         long requestStartTime) {
        return apiError -> {
            trackErrorAnalytics(requestStartTime, isProxyEnabled, errorListener, apiError);
        };
    }

    private ResponseListener<ResponseType> wrapResponseListenerWithAnalytics(
        ResponseListener<ResponseType> responseListener,
        boolean isProxyEnabled,
        long requestStartTime) {
        // The caller's listener runs only after the analytics log has been recorded.
        return responseBody -> {
            trackResponseAnalytics(requestStartTime, isProxyEnabled, responseListener, responseBody);
        };
    }

    private void trackResponseAnalytics(long requestStartTime,
                                        boolean isProxyEnabled,
                                        ResponseListener responseListener,
                                        BaseResponse responseBody) {
        // Wall-clock latency from when the request was created. For example, a start of 1000 ms
        // and a response at 1350 ms gives 350.
        long latency = System.currentTimeMillis() - requestStartTime;

        MParticleTracker.getInstance().trackAnalyticsLog(
            new LocationApiResponseAnalyticsLog(
                MapsProviderUtils.resolveMapsApiProvider(isProxyEnabled),
                getWebServiceTypeForAnalytics(),
                latency,
                getGoogleStatus((ResponseType) responseBody)
            )
        );

        // If tracking throws, the caller is never called back.
        responseListener.onResponse(responseBody);
    }

    private void trackErrorAnalytics(long requestStartTime,
                                     boolean isProxyEnabled,
                                     ErrorListener errorListener,
                                     APIError apiError) {
        // Track its error to analytics
        long latency = System.currentTimeMillis() - requestStartTime;
        // The reason is chosen in this order: if there is a cause, its class and message, e.g.
        // "IOException: timeout". Otherwise the frontend error, and if that is null too, the error
        // message.
        String reason = apiError.getCause() == null
            ? apiError.getFrontendError() != null ? apiError.getFrontendError() : apiError.getMessage()
            : apiError.getCause().getClass().getSimpleName() + ": " + apiError.getCause().getMessage();

        MParticleTracker.getInstance().trackAnalyticsLog(
            new LocationApiResponseAnalyticsLog(
                MapsProviderUtils.resolveMapsApiProvider(isProxyEnabled),
                getWebServiceTypeForAnalytics(),
                latency,
                "NO_RESPONSE",
                reason
            )
        );

        errorListener.onErrorResponse(apiError);
    }
}
