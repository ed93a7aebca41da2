/*
 * Fetches the data that depends on the selected city and hands each response to a CitySyncListener
 * or stores it in a repository. That data is feature toggles, rider configuration, service areas,
 * points of interest, account and share configurations. syncCity is the main entry point: it uses
 * isCityChanged to choose between the full set of city requests and the rider configuration alone.
 * The static flag isRiderConfigurationLoaded is written by updateCityConfigurations and read by
 * isCityChanged, which forces a full load while the flag is false. Each request is sent on its
 * own, and nothing here orders their callbacks relative to one another.
 */
package via.rider.util;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import via.rider.RiderConsts;
import via.rider.ViaRiderApplication;
import via.rider.frontend.RiderFrontendConsts;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.request.GetPoiListRequest;
import via.rider.frontend.request.RiderConfigurationRequest;
import via.rider.frontend.request.ServiceAreaRequest2;
import via.rider.frontend.request.ShareConfigurationsRequest;
import via.rider.frontend.request.FeatureTogglesRequest;
import via.rider.frontend.request.GetAccountRequest;
import via.rider.frontend.request.api.CityRequest;
import via.rider.frontend.request.api.OverlayRequest;
import via.rider.frontend.request.api.PoiTypesRequest;
import via.rider.frontend.response.FeatureTogglesResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.GetRiderConfigurationResponse;
import via.rider.frontend.response.GetShareConfigurationsResponse;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.RetryPolicy;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.locator.RepositoryProvider;
import via.rider.managers.AppSettings;
import via.rider.repository.CityRepository;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.RiderConfigurationRepository;

/**
 * Works with city-specific configurations.
 */
public class CitySynchronizer {

    private static final ViaLogger logger = ViaLogger.getLogger(CitySynchronizer.class);
    /**
     * Set to true only by a full city update made with non-null credentials. While it is false,
     * isCityChanged reports a change even when the city id is unchanged.
     */
    private static boolean isRiderConfigurationLoaded = false;

    /**
     * Reads the current city, credentials and client info from local state, then requests toggles
     * and saves the response into FeatureToggleRepository. requestPois reads the POI overlay
     * toggle from that same repository.
     */
    public static void syncFeatureToggles(Context context) {
        Long cityId = new CityRepository(context).getCity().getCityId();
        WhoAmI whoAmI = new CredentialsRepository(context).getCredentials().orElse(null);
        ClientInfo clientInfo = new ClientInfoFactory(context).buildClientInfo();
        requestFeatureToggles(cityId, new EmptyConfigurationListener() {
            @Override
            public void onFeatureTogglesReceived(FeatureTogglesResponse featureTogglesResponse) {
                new FeatureToggleRepository(context).save(featureTogglesResponse);
            }
        },
        whoAmI, clientInfo);
    }

    private static void requestFeatureToggles(Long cityId,
                                              CitySyncListener listener,
                                              WhoAmI whoAmI, ClientInfo clientInfo) {

        // A failure is only logged and never reaches the listener's onError, unlike in
        // requestRiderConfiguration.
        new FeatureTogglesRequest(whoAmI, cityId, clientInfo, RiderFrontendConsts.SUPPORTED_PAYMENT_METHODS,
                response -> listener.onFeatureTogglesReceived(response),
                error -> logger.error("getFeatureToggles onErrorResponse: ", error)).send();
    }

    /**
     * The response goes into the POI repository rather than to the listener. Nothing is sent when
     * the POI overlay toggle is off, so the result depends on the toggles already stored.
     */
    public static void requestPois(Long cityId,
                                   CitySyncListener listener, WhoAmI whoAmI, ClientInfo clientInfo,
                                   LatLng latLng) {

        if (new FeatureToggleRepository(ViaRiderApplication.getInstance2()).isShowPoiOverlay()) {
            GetPoiListRequest request = new GetPoiListRequest(new PoiTypesRequest(whoAmI, cityId,
                    clientInfo, ViaRiderApplication.getInstance2().getRepositoryManager().getPoiRepository().getAvailablePoiTypes(),
                    latLng),
                    poiResponse -> {
                logger.info("getPoiRequest:poiResponse: " + poiResponse.toString());
                        ViaRiderApplication.getInstance2().getRepositoryManager().getPoiRepository().onGetPoiResponse(poiResponse);
            },
                error -> logger.error("getPois onErrorResponse: ", error));
            // A POI request is retried up to 10 times before its error callback runs.
            request.setRetryPolicy(RetryPolicy.newBuilder().withMaxRetries(10).build());
            request.send();
        }
    }

    /**
     * With a null listener, a failure is only logged by requestRiderConfiguration's error handler.
     */
    public static void refreshConfigurations(Context context) {
        fetchConfigurations(context, null);
    }

    /**
     * The listener passed in receives only errors. On success, the response is saved to
     * RiderConfigurationRepository, the repository is notified, and the same response is then
     * stored in the app settings.
     */
    public static void fetchConfigurations(Context context,
                                           CitySyncListener listener) {
        Long cityId = new CityRepository(context).getCity().getCityId();
        WhoAmI whoAmI = new CredentialsRepository(context).getCredentials().orElse(null);
        ClientInfo clientInfo = new ClientInfoFactory(context).buildClientInfo();
        requestRiderConfiguration(cityId, new EmptyConfigurationListener() {
            @Override
            public void onRiderConfigurationReceived(GetRiderConfigurationResponse getRiderConfigurationResponse) {
                RiderConfigurationRepository repository = RiderConfigurationRepository.getInstance(context);
                repository.save(getRiderConfigurationResponse);
                repository.onConfigurationReceived();
                ViaRiderApplication.getInstance2().getAppSettings().setRiderConfigurationResponse(getRiderConfigurationResponse);
            }

            @Override
            public void onError(APIError error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        },
        whoAmI, clientInfo);
    }

    private static void requestRiderConfiguration(Long cityId,
                                                  CitySyncListener listener, WhoAmI whoAmI, ClientInfo clientInfo) {

        // Unlike the other requests here, failures are both logged and forwarded to the listener's
        // onError.
        RiderConfigurationRequest request = new RiderConfigurationRequest(whoAmI, cityId, clientInfo,
                response -> listener.onRiderConfigurationReceived(response), error -> {
            logger.error("getRiderConfiguration onErrorResponse", error);
            listener.onError(error);
        }, true);
        request.send();
    }

    /**
     * Sends no retry policy, and its errors are only logged, never passed to the listener.
     */
    public static void requestServiceAreas(Long cityId,
                                           CitySyncListener listener, WhoAmI whoAmI, ClientInfo clientInfo) {

        fetchServiceAreas(cityId, listener, whoAmI, clientInfo, null,
                error -> logger.error("getServiceAreas onErrorResponse: ", error));
    }

    /**
     * Both branches deliver the result to listener.onServiceAreasReceived. When the trip state
     * machine setting is enabled, polygons are fetched through the polygons repository; otherwise
     * a ServiceAreaRequest2 is sent. A null retryPolicy is passed unchanged to the repository but
     * leaves the request's own default in place in the other branch.
     */
    public static void fetchServiceAreas(Long cityId,
                                            CitySyncListener listener,
                                            WhoAmI whoAmI,
                                            ClientInfo clientInfo,
                                            @Nullable RetryPolicy retryPolicy,
                                            ErrorListener errorListener) {
        if (AppSettings.getInstance(ViaRiderApplication.getInstance2()).isTripStateMachineEnabled()) {

            RepositoryProvider.getInstance().getPolygonsRepository().fetchPolygons(
                    whoAmI,
                    cityId,
                    clientInfo,
                    true,
                    retryPolicy,
                    listener::onServiceAreasReceived,
                    errorListener
            );
        } else {
            BaseRequest<ServiceAreaResponse, OverlayRequest> request = new ServiceAreaRequest2(whoAmI, cityId, clientInfo,
                    listener::onServiceAreasReceived, errorListener);

            if (retryPolicy != null) {
                request.setRetryPolicy(retryPolicy);
            }
            request.send();
        }
    }

    /**
     * Used when the city is not considered changed or the id is invalid. With skipRiderConfig set,
     * nothing is sent at all.
     */
    private static void requestRiderConfigurationIfNeeded(Long cityId,
                                                          CitySyncListener listener, boolean skipRiderConfig, WhoAmI whoAmI,
                                                          ClientInfo clientInfo) {
        if (!skipRiderConfig) {
            requestRiderConfiguration(cityId, listener, whoAmI, clientInfo);
        }
    }

    /**
     * Returns true when cityId is non-null, greater than invalidId and different from
     * currentCityId, or when the rider configuration has not been marked loaded. For example,
     * current 5 and new 7 gives true. Current 5 and new 5 gives false once the flag is set, and
     * true before it is set.
     */
    static boolean isCityChanged(Long currentCityId, Long cityId, WhoAmI whoAmI) {
        boolean shouldRequestCityDependentData = cityId != null && cityId > RiderConsts.Constants.invalidId && !cityId.equals(currentCityId);
        // if the configuration was not loaded yet, the request is sent regardless of a city change
        shouldRequestCityDependentData = shouldRequestCityDependentData || !isRiderConfigurationLoaded;

        return shouldRequestCityDependentData;
    }

    private static void updateCityConfigurations(Long cityId,
                                                 CitySyncListener listener,
                                                 WhoAmI whoAmI,
                                                 ClientInfo clientInfo,
                                                 boolean skipPoisAndServiceAreasAndAccount,
                                                 LatLng latLng,
                                                 @Nullable RetryPolicy retryPolicy) {
        logger.debug("updateCityConfigurations has started");
        // The flag is set before any request is sent, so it reflects whether credentials were
        // present, not whether the configuration response arrived. A guest sync leaves it false,
        // so the next sync runs a full update again.
        isRiderConfigurationLoaded = whoAmI != null;

        // Feature toggles and rider configuration are requested for guests too, and regardless of
        // the skipRiderConfig flag passed to syncCity.
        requestFeatureToggles(cityId, listener, whoAmI, clientInfo);
        requestRiderConfiguration(cityId, listener, whoAmI, clientInfo);

        boolean isGuest = whoAmI == null;

        // The isGuest check must come before whoAmI.getAuthToken(), because that call would throw
        // for a null whoAmI. The rest of the data is requested only for a signed-in user with a
        // non-empty token.
        if (!skipPoisAndServiceAreasAndAccount && !isGuest && !TextUtils.isEmpty(whoAmI.getAuthToken())) {
            requestServiceAreas(cityId, listener, whoAmI, clientInfo);
            requestPois(cityId, listener, whoAmI, clientInfo, latLng);
            // The account request is tagged with a failure investigation naming this class and
            // method, and it uses its default retry behavior.
            GetAccountRequest getAccountRequest = new GetAccountRequest(whoAmI, cityId, clientInfo, false,
                    response -> listener.onAccountReceived(response), error -> logger.error("getAccountRequest onErrorResponse", error));
            getAccountRequest.setFailureInvestigation(new RequestFailureInvestigation(CitySynchronizer.class,
                    "CitySynchronizer.updateCityConfigurations"))
                    .send();

            // Of the requests in this method, only this one receives the caller's retryPolicy.
            // Service areas are requested with none.
            BaseRequest<GetShareConfigurationsResponse, CityRequest> shareConfigurationsRequest = new ShareConfigurationsRequest(whoAmI, cityId, clientInfo,
                    response -> listener.onShareConfigurationsReceived(response), error -> logger.error("getAccountRequest onErrorResponse", error));
            if (retryPolicy != null) {
                shareConfigurationsRequest.setRetryPolicy(retryPolicy);
            }
            shareConfigurationsRequest.send();
        }
    }

    /**
     * cachedCityId is the city the cached data belongs to and cityId is the newly resolved one. A
     * changed, valid cityId runs the full update. An unchanged city, a null id or invalidId only
     * requests rider configuration, unless skipRiderConfig is set.
     */
    public static void syncCity(WhoAmI whoAmI,
            ClientInfo clientInfo,
            Long cachedCityId,
            Long cityId,
            CitySyncListener listener,
                                boolean skipRiderConfig,
                                boolean skipPoisAndServiceAreasAndAccount,
                                LatLng latLng,
            @Nullable RetryPolicy retryPolicy) {

        if (isCityChanged(cachedCityId, cityId, whoAmI)) {

            // isCityChanged returns true for a null cityId only if no configuration has been
            // loaded; a null cityId is handled like the invalid id.
            if (cityId == null || cityId.longValue() == RiderConsts.Constants.invalidId.longValue()) {
                requestRiderConfigurationIfNeeded(cityId, listener, skipRiderConfig, whoAmI, clientInfo);
            } else {
                updateCityConfigurations(cityId, listener, whoAmI, clientInfo, skipPoisAndServiceAreasAndAccount, latLng, retryPolicy);
            }
        } else {
            requestRiderConfigurationIfNeeded(cityId, listener, skipRiderConfig, whoAmI, clientInfo);
        }
    }

    /**
     * Receives the results of the city requests. The error callback is invoked only from
     * requestRiderConfiguration, and POI responses bypass the listener entirely.
     */
    public interface CitySyncListener {

        void onFeatureTogglesReceived(FeatureTogglesResponse featureTogglesResponse);

        void onAccountReceived(GetAccountResponse getAccountResponse);

        void onServiceAreasReceived(ServiceAreaResponse serviceAreaResponse);

        void onRiderConfigurationReceived(GetRiderConfigurationResponse getRiderConfigurationResponse);

        void onError(APIError error);

        void onShareConfigurationsReceived(GetShareConfigurationsResponse response);
    }
}
