/*
 * Supplies the autocomplete-specific pieces that RequestFactory.createRequest needs. It keeps the
 * search inputs and builds either a direct or a proxied autocomplete request from them, handing
 * each the analytics-wrapped listeners. It also reports the AUTOCOMPLETE type and the response's
 * status string for the analytics log entry.
 */
package via.rider.frontend.request.google;

import via.rider.analytics.logs.trip.LocationApiResponseAnalyticsLog;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.response.GoogleGeocodeWebResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class AutocompleteRequestFactory extends
    RequestFactory<AutocompleteRequest, AutocompleteProxyRequest, GoogleGeocodeWebResponse> {

    /**
     * Search inputs are kept as given, so whichever request createRequest builds later carries the
     * same values. sessionToken is forwarded to both the direct and the proxied variant.
     */
    private final String address;
    private final String key;
    private final String radius;
    private final String location;
    private final String sessionToken;

    public AutocompleteRequestFactory(String address, String key, String radius, String location, String sessionToken) {
        this.address = address;
        this.key = key;
        this.radius = radius;
        this.location = location;
        this.sessionToken = sessionToken;
    }

    @Override
    protected LocationApiResponseAnalyticsLog.ApiType getWebServiceTypeForAnalytics() {
        return LocationApiResponseAnalyticsLog.ApiType.AUTOCOMPLETE;
    }

    @Override
    protected AutocompleteRequest getDirectRequest(ResponseListener<GoogleGeocodeWebResponse> responseListener,
                                                   ErrorListener errorListener) {
        // sessionToken goes last, after the listeners, matching AutocompleteRequest's constructor.
        return new AutocompleteRequest(address, key, radius, location, responseListener, errorListener, sessionToken);
    }

    @Override
    protected String getGoogleStatus(GoogleGeocodeWebResponse responseBody) {
        // Expects a non-null response body, since getStatus is called on it directly. A null
        // status is logged as an empty string rather than "null".
        Enum status = responseBody.getStatus();
        return status != null ? status.toString() : "";
    }

    @Override
    protected AutocompleteProxyRequest getProxyRequest(WhoAmI whosAsking, Long cityId, ClientInfo clientInfo,
                                                       ResponseListener<GoogleGeocodeWebResponse> responseListener,
                                                       ErrorListener errorListener) {
        // whosAsking, cityId and clientInfo are read from the repositories in createRequest, and
        // only when the proxy toggle is on.
        return new AutocompleteProxyRequest(whosAsking, cityId, clientInfo,
            address, key, radius, location, responseListener, errorListener, sessionToken);
    }
}
