/*
 * Requests a route between two coordinates directly from the Google directions API.
 * RequestFactory.createRequest picks this path when the proxy toggle is off.
 */
package via.rider.frontend.request.google;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;

import retrofit2.Call;
import via.rider.frontend.request.RiderBaseRequest;
import via.rider.frontend.request.api.DirectionsRequestBody;
import via.rider.frontend.response.GoogleDirectionsResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Communicates to the google directions api for direction route calculation
 */
class DirectionsRequest extends
    RiderBaseRequest<GoogleDirectionsResponse, DirectionsRequestBody> {

  DirectionsRequest(LatLng origin, LatLng destination, String apiKey,
      ResponseListener<GoogleDirectionsResponse> responseListener, ErrorListener errorListener) {
    // Origin, destination and key are wrapped in the same body type that the proxied variant uses.
    super(new DirectionsRequestBody(origin, destination, apiKey), responseListener, errorListener);
  }

  @NonNull
  @Override
  protected Call<GoogleDirectionsResponse> getCall() {
    DirectionsRequestBody requestBody = getRequestBody();
    // Reads the body once into a local and passes origin, destination and key in that order.
    return getGoogleApi().getDirections(requestBody.getOrigin(), requestBody.getDestination(), requestBody.getApiKey());
  }
}
