/*
 * Follows polyline loading on the map: load start, each added Polyline, load end, plus route
 * updates from RideDetails2 and route clearing.
 */
package via.rider.callbacks.walking;

import com.google.android.gms.maps.model.Polyline;

import via.rider.model.RideDetails2;

public interface PolylineListener {
    void onLoadStarted();

    void onPolylineAdded(Polyline polyline);

    void onLoadFinished();

    void onRouteUpdated(RideDetails2 rideDetails);

    void onRouteCleared();
}
