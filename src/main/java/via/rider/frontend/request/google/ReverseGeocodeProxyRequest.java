/*
 * Builds a reverse geocode request that can go either through the via api or straight to Google.
 * Both paths share one ReverseGeocodeRequestBody made in the constructor from the location string
 * and api key. getCall sends the body from createBody() to the via api. getGoogleCall rebuilds
 * exactly the call that ReverseGeocodeDirectRequest makes, and getViaApiId marks the request as
 * reverse geocode.
 */
package via.rider.frontend.request.google;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.api.ReverseGeocodeRequestBody;
import via.rider.frontend.response.GoogleGeocodeResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * A request to a given latLng to get an equivalent street address
 */
class ReverseGeocodeProxyRequest extends ProxiedRequest<GoogleGeocodeResponse, ReverseGeocodeRequestBody> {

    ReverseGeocodeProxyRequest(WhoAmI whoAmI,
                               Long riderId,
                               ClientInfo clientInfo,
                               final String latLng,
                               final String apiKey,
                               final ResponseListener<GoogleGeocodeResponse> listener,
                               ErrorListener errorListener) {
        // As in the direct request, the body receives the key before the location, the reverse of
        // the order in this constructor's parameters.
        super(new ReverseGeocodeRequestBody(apiKey, latLng), whoAmI, riderId, clientInfo, listener, errorListener);
    }

    @Override
    protected String getApiKeyFromBody() {
        // Returns the key held in the shared body, so it is the same value the Google path puts in
        // its query.
        return getRequestBody().getKey();
    }

    @Override
    @NonNull
    protected Call<GoogleGeocodeResponse> getCall() {
        // The via api gets the body from createBody() in ProxiedRequest instead of separate key
        // and location arguments.
        return getViaApi().getGoogleReverseGeocode(createBody());
    }

    @Override
    @NonNull
    protected Call<GoogleGeocodeResponse> getGoogleCall() {
        // Identical to ReverseGeocodeDirectRequest.getCall, so the Google path gives the same
        // result whether the request started as direct or as proxied.
        return getGoogleApi().getGoogleReverseGeocode(getRequestBody().getKey(), getRequestBody().getLatLng());
    }

    @Override
    protected int getViaApiId() {
        return 2;// via api - google reverse geocode
    }
}
