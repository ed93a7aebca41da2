/*
 * Asks Google's snap-to-roads endpoint directly to snap one location, without going through the
 * via proxy. The constructor puts the point, the interpolate flag and the key into a
 * DirectionsRequest2 body, and getCall reads all three back out in the order the Google call
 * expects.
 */
package via.rider.frontend.request.google;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;

import retrofit2.Call;
import via.rider.frontend.request.RiderBaseRequest;
import via.rider.frontend.request.api.DirectionsRequest2;
import via.rider.frontend.response.GoogleSnapToRoadResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * A request sent directly to the google api for snapping a location to the road using Retrofit2
 */
class SnapToRoadDirectRequest extends RiderBaseRequest<GoogleSnapToRoadResponse, DirectionsRequest2> {
    SnapToRoadDirectRequest(LatLng path, boolean interpolate, String key, ResponseListener<GoogleSnapToRoadResponse> listener, ErrorListener errorListener) {
        // The body type DirectionsRequest2 holds a single LatLng as its path, together with the
        // interpolate flag and the key.
        super(new DirectionsRequest2(path, interpolate, key), listener, errorListener);
    }

    @Override
    @NonNull
    protected Call<GoogleSnapToRoadResponse> getCall() {
        // Arguments are passed by position as path, interpolate flag, then key.
        return getGoogleApi().getSnapToRoad(getRequestBody().getPath(),
                getRequestBody().getInterpolate(),
                getRequestBody().getKey());
    }

}
