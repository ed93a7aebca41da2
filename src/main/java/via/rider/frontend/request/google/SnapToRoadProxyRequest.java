/*
 * Snaps one location to the road, either through the via api or straight to Google. Both paths use
 * one DirectionsRequest2 body built in the constructor from the point, the interpolate flag and
 * the key. getCall sends the body from createBody() to the via api, and getGoogleCall rebuilds
 * exactly the call that SnapToRoadDirectRequest makes. getViaApiId marks the request as snap to
 * roads.
 */
package via.rider.frontend.request.google;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;

import retrofit2.Call;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.api.DirectionsRequest2;
import via.rider.frontend.response.GoogleSnapToRoadResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * A request to the via api for snapping a location to the road through a proxy using Retrofit2
 */
class SnapToRoadProxyRequest extends ProxiedRequest<GoogleSnapToRoadResponse, DirectionsRequest2> {
    SnapToRoadProxyRequest(WhoAmI whoAmI,
                           Long riderId,
                           ClientInfo clientInfo,
                           LatLng path,
                           boolean interpolate,
                           String key,
                           ResponseListener<GoogleSnapToRoadResponse> listener,
                           ErrorListener errorListener) {
        // The body takes path, interpolate and key in the same order as this constructor's
        // trailing parameters.
        super(new DirectionsRequest2(path, interpolate, key), whoAmI, riderId, clientInfo, listener, errorListener);
    }

    @Override
    protected String getApiKeyFromBody() {
        // The key read here is the same one the Google path puts in its query.
        return getRequestBody().getKey();
    }

    @Override
    @NonNull
    protected Call<GoogleSnapToRoadResponse> getCall() {
        // The via api gets the body from createBody() rather than the three separate values that
        // Google receives.
        return getViaApi().getSnapToRoad(createBody());
    }

    @Override
    @NonNull
    protected Call<GoogleSnapToRoadResponse> getGoogleCall() {
        // Identical to SnapToRoadDirectRequest.getCall, so the Google path behaves the same for
        // both request kinds.
        return getGoogleApi().getSnapToRoad(getRequestBody().getPath(),
                getRequestBody().getInterpolate(),
                getRequestBody().getKey());
    }

    @Override
    protected int getViaApiId() {
        return 4;// via api - google snap to roads
    }
}
