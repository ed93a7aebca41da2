/*
 * Sends a places-autocomplete search straight to the Google API. RequestFactory.createRequest
 * picks this path when the proxy toggle is off.
 */
package via.rider.frontend.request.google;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.request.RiderBaseRequest;
import via.rider.frontend.response.GoogleGeocodeWebResponse;
import via.rider.frontend.request.api.PlacesAutocompleteRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Communicates to the google autocomplete api for location search
 */
class AutocompleteRequest extends RiderBaseRequest<GoogleGeocodeWebResponse, PlacesAutocompleteRequest> {

  AutocompleteRequest(String address, String key, String radius, String location,
      ResponseListener<GoogleGeocodeWebResponse> responseListener, ErrorListener errorListener, String sessionToken) {
    // Arguments are reordered on the way in: the body takes key before address, then radius,
    // location and sessionToken.
    super(new PlacesAutocompleteRequest(key, address, radius, location, sessionToken), responseListener, errorListener);
  }

  @NonNull
  @Override
  protected Call<GoogleGeocodeWebResponse> getCall() {
    // Reads every value back from the body. Location is passed before radius, unlike in the
    // constructor, so this order must follow getAutocomplete's parameter list.
    return getGoogleApi().getAutocomplete(getRequestBody().getAddress(), getRequestBody().getKey(),
        getRequestBody().getLocation(), getRequestBody().getRadius(), getRequestBody().getSessionToken());
  }
}
