/*
 * Supplies the directions-specific pieces that RequestFactory.createRequest needs. It holds the
 * two endpoints and the key, and builds either a direct or a proxied directions request with the
 * analytics-wrapped listeners. It also reports the DIRECTIONS type and the response status for the
 * analytics log.
 */
package via.rider.frontend.request.google;

import com.google.android.gms.maps.model.LatLng;

import via.rider.analytics.logs.trip.LocationApiResponseAnalyticsLog;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.response.GoogleDirectionsResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class DirectionsRequestFactory extends
    RequestFactory<DirectionsRequest, DirectionsProxyRequest, GoogleDirectionsResponse> {

    /**
     * Kept as given so the direct and proxied requests built later share identical coordinates and
     * key.
     */
    private final LatLng origin;
    private final LatLng destination;
    private final String apiKey;

    public DirectionsRequestFactory(LatLng origin, LatLng destination, String apiKey) {

        this.origin = origin;
        this.destination = destination;
        this.apiKey = apiKey;
    }

    @Override
    protected LocationApiResponseAnalyticsLog.ApiType getWebServiceTypeForAnalytics() {
        return LocationApiResponseAnalyticsLog.ApiType.DIRECTIONS;
    }

    @Override
    protected DirectionsRequest getDirectRequest(ResponseListener<GoogleDirectionsResponse> responseListener,
                                                 ErrorListener errorListener) {
        // Used by createRequest when the proxy toggle is off. No user, city or client details are
        // needed on this path.
        return new DirectionsRequest(origin, destination, apiKey, responseListener, errorListener);
    }

    @Override
    protected String getGoogleStatus(GoogleDirectionsResponse responseBody) {
        // The response body must be non-null. A null status becomes an empty string in the
        // analytics entry.
        Enum status = responseBody.getStatus();
        return status != null ? status.toString() : "";
    }

    @Override
    protected DirectionsProxyRequest getProxyRequest(
        WhoAmI whosAsking,
        Long cityId,
        ClientInfo clientInfo,
        ResponseListener<GoogleDirectionsResponse> responseListener,
        ErrorListener errorListener) {
        // whosAsking may be null when no credentials are stored, because createRequest calls
        // orElse(null) on them.
        return new DirectionsProxyRequest(
            whosAsking, cityId, clientInfo,
            origin, destination, apiKey, responseListener, errorListener);
    }
}
