/*
 * Looks up an address directly through the Google geocode API. RequestFactory.createRequest picks
 * this path when the proxy toggle is off.
 */
package via.rider.frontend.request.google;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.request.RiderBaseRequest;
import via.rider.frontend.request.api.GeocodeRequestBody;
import via.rider.frontend.response.GoogleGeocodeResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Communicates to the google geocode api for address lookup
 */
class GeocodeRequest extends RiderBaseRequest<GoogleGeocodeResponse, GeocodeRequestBody> {

  GeocodeRequest(String address, String key, ResponseListener<GoogleGeocodeResponse> responseListener,
      ErrorListener errorListener) {
    // Arguments are swapped on the way into the body, which takes key first and address second.
    super(new GeocodeRequestBody(key, address), responseListener, errorListener);
  }

  @NonNull
  @Override
  protected Call<GoogleGeocodeResponse> getCall() {
    // Passes key then address, the same order the body stores them in.
    return getGoogleApi().getGoogleGeocode(getRequestBody().getKey(), getRequestBody().getAddress());
  }
}
