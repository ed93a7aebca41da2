/*
 * Keeps the inputs for one place-details lookup and gives them to RequestFactory as a factory for
 * two request kinds. It builds a direct PlacesRequest or a PlacesDetailsProxyRequest, each from
 * the same place id, key and session token. It also tags analytics with the DETAILS api type and
 * turns a GooglePlacesResponse into a plain status string.
 */
package via.rider.frontend.request.google;

import via.rider.analytics.logs.trip.LocationApiResponseAnalyticsLog;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.google.Status;
import via.rider.frontend.response.GooglePlacesResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class PlacesDetailsRequest extends RequestFactory<PlacesRequest, PlacesDetailsProxyRequest, GooglePlacesResponse> {
    /**
     * These three values are set once in the constructor, so every request this factory builds,
     * direct or proxied, carries the same place id, key and token.
     */
    private final String placeId;
    private final String key;
    private final String sessionToken;

    /**
     * @param placeId the id from the place query we wish to request the place details for
     * @param key     the api key
     */
    public PlacesDetailsRequest(String placeId, String key, String sessionToken) {
        this.placeId = placeId;
        this.key = key;
        this.sessionToken = sessionToken;
    }

    @Override
    protected LocationApiResponseAnalyticsLog.ApiType getWebServiceTypeForAnalytics() {
        return LocationApiResponseAnalyticsLog.ApiType.DETAILS;
    }

    @Override
    protected PlacesRequest getDirectRequest(ResponseListener<GooglePlacesResponse> listener, ErrorListener errorListener) {
        // The session token goes last here, after the listeners, while the proxy constructor takes
        // it at the very end of a different parameter list, so the two call sites are not
        // interchangeable.
        return new PlacesRequest(placeId, key, listener, errorListener, sessionToken);
    }

    @Override
    protected String getGoogleStatus(GooglePlacesResponse response) {
        Status status = response.getStatus();
        // A response with no status yields an empty string instead of null. Otherwise the enum
        // constant's name is used, so Status.OK gives "OK".
        return status != null ? status.name() : "";
    }

    @Override
    protected PlacesDetailsProxyRequest getProxyRequest(WhoAmI whoAmI, Long riderId, ClientInfo clientInfo, ResponseListener<GooglePlacesResponse> listener, ErrorListener errorListener) {
        return new PlacesDetailsProxyRequest(whoAmI, riderId, clientInfo, placeId, key, listener, errorListener, sessionToken);
    }
}
