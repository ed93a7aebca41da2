/*
 * Builds an address lookup that goes through the proxy endpoint. The body holds key and address,
 * getGoogleCall turns them into a Google geocode URL, and createBody forwards that URL's query
 * parameters without the key.
 */
package via.rider.frontend.request.google;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.api.GeocodeRequestBody;
import via.rider.frontend.response.GoogleGeocodeResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Communicates to the google geocode api through the proxy for address lookup
 */
class GeocodeProxyRequest extends ProxiedRequest<GoogleGeocodeResponse, GeocodeRequestBody> {

  GeocodeProxyRequest(WhoAmI whoAmI, Long cityId, ClientInfo clientInfo, String address, String key,
      ResponseListener<GoogleGeocodeResponse> responseListener, ErrorListener errorListener) {
    // The body constructor takes key before address, the reverse of this constructor's parameter
    // order.
    super(new GeocodeRequestBody(key, address), whoAmI, cityId, clientInfo, responseListener,
        errorListener);
  }

  @Override
  protected int getViaApiId() {
    // Sent by createBody as the PlacesApiRequest's last argument, telling this geocode request
    // apart from the autocomplete (0) and directions (5) ones.
    return 1;
  }

  @Override
  protected String getApiKeyFromBody() {
    return getRequestBody().getKey();
  }

  @NonNull
  @Override
  protected Call<GoogleGeocodeResponse> getGoogleCall() {
    // Key is passed before address here. createBody reads this call's URL and then drops the key
    // parameter.
    return getGoogleApi().getGoogleGeocode(getRequestBody().getKey(), getRequestBody().getAddress());
  }

  @NonNull
  @Override
  protected Call<GoogleGeocodeResponse> getCall() {
    // The proxied body is derived from getGoogleCall, so changing that call's parameters changes
    // what the proxy receives.
    return getViaApi().getGoogleGeocode(createBody());
  }
}
