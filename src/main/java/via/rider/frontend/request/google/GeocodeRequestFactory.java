/*
 * Supplies the geocode-specific pieces that RequestFactory.createRequest needs. It keeps an
 * address and key, and builds either a direct or a proxied geocode request with the
 * analytics-wrapped listeners. It also reports the GEOCODE type and the response status for the
 * analytics log.
 */
package via.rider.frontend.request.google;

import via.rider.analytics.logs.trip.LocationApiResponseAnalyticsLog;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.response.GoogleGeocodeResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class GeocodeRequestFactory extends RequestFactory<GeocodeRequest,
    GeocodeProxyRequest, GoogleGeocodeResponse> {

    /**
     * Kept as given so either request variant sends the same address and key.
     */
    private final String address;
    private final String apiKey;

    public GeocodeRequestFactory(String address, String apiKey) {
        this.address = address;
        this.apiKey = apiKey;
    }

    @Override
    protected LocationApiResponseAnalyticsLog.ApiType getWebServiceTypeForAnalytics() {
        return LocationApiResponseAnalyticsLog.ApiType.GEOCODE;
    }

    @Override
    protected GeocodeRequest getDirectRequest(ResponseListener<GoogleGeocodeResponse> responseListener,
                                              ErrorListener errorListener) {
        // Address comes before the key here, matching GeocodeRequest's constructor rather than the
        // body's order.
        return new GeocodeRequest(address, apiKey, responseListener, errorListener);
    }

    @Override
    protected String getGoogleStatus(GoogleGeocodeResponse responseBody) {
        // Calls getStatus on the body without a null check. A null status yields an empty string
        // for the analytics log.
        Enum status = responseBody.getStatus();
        return status != null ? status.toString() : "";
    }

    @Override
    protected GeocodeProxyRequest getProxyRequest(WhoAmI whosAsking, Long cityId, ClientInfo clientInfo,
                                                  ResponseListener<GoogleGeocodeResponse> responseListener,
                                                  ErrorListener errorListener) {
        // cityId comes from the city repository's current city in createRequest, and clientInfo is
        // built fresh for each request.
        return new GeocodeProxyRequest(whosAsking, cityId, clientInfo, address, apiKey, responseListener, errorListener);
    }
}
