/*
 * Asks Google's reverse geocode endpoint directly for the street address of one location string,
 * without going through the via proxy. The constructor stores the key and location in a
 * ReverseGeocodeRequestBody, and getCall reads both back out to build the Retrofit call.
 */
package via.rider.frontend.request.google;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.request.RiderBaseRequest;
import via.rider.frontend.request.api.ReverseGeocodeRequestBody;
import via.rider.frontend.response.GoogleGeocodeResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * A request to a given latLng to get an equivalent street address
 */
class ReverseGeocodeDirectRequest extends RiderBaseRequest<GoogleGeocodeResponse, ReverseGeocodeRequestBody> {
    ReverseGeocodeDirectRequest(final String latLng,
                                final String apiKey,
                                final ResponseListener<GoogleGeocodeResponse> listener,
                                ErrorListener errorListener) {
        // The body constructor takes the api key first and the location second, which is the
        // reverse of this constructor's parameter order.
        super(new ReverseGeocodeRequestBody(apiKey, latLng), listener, errorListener);
    }

    @Override
    @NonNull
    protected Call<GoogleGeocodeResponse> getCall() {
        // The Google call takes the key first and then the location string.
        return getGoogleApi().getGoogleReverseGeocode(getRequestBody().getKey(), getRequestBody().getLatLng());
    }
}
