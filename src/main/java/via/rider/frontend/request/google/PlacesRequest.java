/*
 * Fetches details for a single place id directly from the Google places API. It sends the place
 * id, key and session token held in its body.
 */
package via.rider.frontend.request.google;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.request.RiderBaseRequest;
import via.rider.frontend.request.api.PlaceDetailsRequest;
import via.rider.frontend.response.GooglePlacesResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Communicates to the google places api for place details
 */
class PlacesRequest extends RiderBaseRequest<GooglePlacesResponse, PlaceDetailsRequest> {

  PlacesRequest(String id, String key, ResponseListener<GooglePlacesResponse> responseListener,
      ErrorListener errorListener, String sessionToken) {
    // The body keeps the place id, key and session token in that order.
    super(new PlaceDetailsRequest(id, key, sessionToken), responseListener, errorListener);
  }

  @NonNull
  @Override
  protected Call<GooglePlacesResponse> getCall() {
    // Reads all three values back from the body in the same order they were stored.
    return getGoogleApi().getPlaces(getRequestBody().getPlaceId(), getRequestBody().getKey(),
        getRequestBody().getSessionToken());
  }
}
