/*
 * Builds a places-autocomplete search that goes to the proxy endpoint instead of straight to
 * Google. The body holds the query values. ProxiedRequest.createBody reuses the Google call built
 * here to derive the parameters it sends through the proxy.
 */
package via.rider.frontend.request.google;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.response.GoogleGeocodeWebResponse;
import via.rider.frontend.request.api.PlacesAutocompleteRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Communicates to the google autocomplete api through the proxy for location search
 */
class AutocompleteProxyRequest extends ProxiedRequest<GoogleGeocodeWebResponse, PlacesAutocompleteRequest> {

  AutocompleteProxyRequest(WhoAmI whoAmI, Long cityId, ClientInfo clientInfo, String address, String key, String radius,
      String location, ResponseListener<GoogleGeocodeWebResponse> responseListener, ErrorListener errorListener,
      String sessionToken) {
    // The body constructor takes the key first and the address second, the reverse of this
    // constructor's own parameter order.
    super(new PlacesAutocompleteRequest(key, address, radius, location, sessionToken), whoAmI, cityId, clientInfo,
        responseListener, errorListener);
  }

  @Override
  protected int getViaApiId() {
    // Passed as the last argument of the PlacesApiRequest that createBody builds.
    return 0;
  }

  @Override
  protected String getApiKeyFromBody() {
    return getRequestBody().getKey();
  }

  @NonNull
  @Override
  protected Call<GoogleGeocodeWebResponse> getGoogleCall() {
    // Supplies the Google URL whose query parameters createBody copies. Here location goes before
    // radius, so keep this order in step with getAutocomplete's signature.
    return getGoogleApi().getAutocomplete(getRequestBody().getAddress(), getRequestBody().getKey(),
        getRequestBody().getLocation(), getRequestBody().getRadius(), getRequestBody().getSessionToken());
  }

  @NonNull
  @Override
  protected Call<GoogleGeocodeWebResponse> getCall() {
    // Sends the proxied body, whose data map is getGoogleCall's query string minus the key
    // parameter.
    return getViaApi().getAutocomplete(createBody());
  }
}
