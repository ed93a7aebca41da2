/*
 * Fetches details for one place, either through the via api or straight from Google. The
 * constructor packs the place id, api key and session token into a single PlaceDetailsRequest body
 * and hands it to ProxiedRequest together with the rider identity and listeners. Every override
 * then reads from that one body. getCall sends the body built by createBody() to the via api,
 * while getGoogleCall sends the raw fields to Google.
 */
package via.rider.frontend.request.google;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.api.PlaceDetailsRequest;
import via.rider.frontend.response.GooglePlacesResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * A request to the via api for getting places details through a proxy Using Retrofit2
 */
class PlacesDetailsProxyRequest extends ProxiedRequest<GooglePlacesResponse, PlaceDetailsRequest> {
    PlacesDetailsProxyRequest(WhoAmI whoAmI, Long riderId, ClientInfo clientInfo, String placeId, String key, ResponseListener<GooglePlacesResponse> listener, ErrorListener errorListener, String sessionToken) {
        super(new PlaceDetailsRequest(placeId, key, sessionToken), whoAmI, riderId, clientInfo, listener, errorListener);
    }

    @Override
    protected String getApiKeyFromBody() {
        // The key comes back from the stored body, so it is exactly the value passed to the
        // constructor, including null.
        return getRequestBody().getKey();
    }

    @Override
    @NonNull
    protected Call<GooglePlacesResponse> getCall() {
        return getViaApi().getPlaces(createBody());
    }

    @Override
    @NonNull
    protected Call<GooglePlacesResponse> getGoogleCall() {
        // The three values are passed by position as place id, key, then session token, so
        // changing their order would put wrong values into the Google query.
        return getGoogleApi().getPlaces(getRequestBody().getPlaceId(),
                                        getRequestBody().getKey(),
                                        getRequestBody().getSessionToken());
    }

    @Override
    protected int getViaApiId() {
        // Each proxied request kind in this package returns its own fixed id: reverse geocode uses
        // 2, place details 3 and snap to roads 4.
        return 3;// via api - google places details
    }
}
