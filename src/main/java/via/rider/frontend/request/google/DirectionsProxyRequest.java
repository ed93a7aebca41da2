/*
 * Builds a route request between two coordinates that is sent through the proxy endpoint. The body
 * stores origin, destination and key. getGoogleCall turns them into a Google URL, and createBody
 * strips the key from that URL's query parameters to form the proxied payload.
 */
package via.rider.frontend.request.google;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;

import retrofit2.Call;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.api.DirectionsRequestBody;
import via.rider.frontend.response.GoogleDirectionsResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Communicates to the google directions api through the proxy for direction route calculation
 */
class DirectionsProxyRequest extends
    ProxiedRequest<GoogleDirectionsResponse, DirectionsRequestBody> {

  DirectionsProxyRequest(WhoAmI whoAmI, Long cityId, ClientInfo clientInfo, LatLng origin, LatLng destination, String key,
      ResponseListener<GoogleDirectionsResponse> responseListener, ErrorListener errorListener) {
    // The three values stored here are read back by both getGoogleCall and, through createBody,
    // getCall.
    super(new DirectionsRequestBody(origin, destination, key), whoAmI, cityId, clientInfo,
        responseListener, errorListener);
  }

  @Override
  protected int getViaApiId() {
    // Passed by createBody as the PlacesApiRequest's last argument. Each proxied type returns its
    // own value: 0 for autocomplete, 1 for geocode.
    return 5;
  }

  @Override
  protected String getApiKeyFromBody() {
    // The directions body exposes its key as getApiKey, whereas the autocomplete and geocode
    // bodies use getKey.
    return getRequestBody().getApiKey();
  }

  @NonNull
  @Override
  protected Call<GoogleDirectionsResponse> getGoogleCall() {
    // Built only so createBody can read its URL. Argument order is origin, destination, key.
    return getGoogleApi().getDirections(getRequestBody().getOrigin(), getRequestBody().getDestination(),
        getRequestBody().getApiKey());
  }

  @NonNull
  @Override
  protected Call<GoogleDirectionsResponse> getCall() {
    // createBody calls getGoogleCall first, so the proxied data map holds the origin and
    // destination parameters without the key.
    return getViaApi().getDirections(createBody());
  }
}
