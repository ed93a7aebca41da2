/*
 * Keeps a location string and an api key, and acts as the RequestFactory for reverse geocoding.
 * From the same two values it builds either a ReverseGeocodeDirectRequest or a
 * ReverseGeocodeProxyRequest. It labels analytics with the REVERSE_GEOCODE api type and reduces
 * each GoogleGeocodeResponse to a status string.
 */
package via.rider.frontend.request.google;

import via.rider.analytics.logs.trip.LocationApiResponseAnalyticsLog;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.response.GoogleGeocodeResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * A request to a given latLng to get an equivalent street address
 */
public class ReverseGeocodeRequest extends RequestFactory<ReverseGeocodeDirectRequest, ReverseGeocodeProxyRequest, GoogleGeocodeResponse> {
    /**
     * Set once in the constructor and copied into each request this factory builds.
     */
    private final String latLng;
    private final String apiKey;

    /**
     * @param latLng the location as a string
     * @param apiKey the api key
     */
    public ReverseGeocodeRequest(final String latLng, final String apiKey) {
        this.latLng = latLng;
        this.apiKey = apiKey;
    }

    @Override
    protected LocationApiResponseAnalyticsLog.ApiType getWebServiceTypeForAnalytics() {
        return LocationApiResponseAnalyticsLog.ApiType.REVERSE_GEOCODE;
    }

    @Override
    public ReverseGeocodeDirectRequest getDirectRequest(ResponseListener<GoogleGeocodeResponse> listener, ErrorListener errorListener) {
        // The two listeners are passed through unchanged, so the result reaches the caller's
        // listeners whichever request kind is used.
        return new ReverseGeocodeDirectRequest(latLng, apiKey, listener, errorListener);
    }

    @Override
    protected String getGoogleStatus(GoogleGeocodeResponse response) {
        // The status text is whatever the status object's toString returns.
        return response.getStatus().toString();
    }

    @Override
    protected ReverseGeocodeProxyRequest getProxyRequest(WhoAmI whoAmI, Long riderId, ClientInfo clientInfo, ResponseListener<GoogleGeocodeResponse> listener, ErrorListener errorListener) {
        // The rider identity and client info are needed only on the proxy path; the direct request
        // takes just the location, key and listeners.
        return new ReverseGeocodeProxyRequest(whoAmI, riderId, clientInfo, latLng, apiKey, listener, errorListener);
    }
}
