package via.rider.callbacks.walking;

import com.google.android.gms.maps.model.Polyline;

import via.rider.model.RideDetailsInfo;

/**
 * Follows polyline loading from start to finish, plus route updates and clearing.
 */
public interface PolylineListener {
    void onLoadStarted();

    void onPolylineAdded(Polyline polyline);

    void onLoadFinished();

    void onRouteUpdated(RideDetailsInfo rideDetails);

    void onRouteCleared();
}
