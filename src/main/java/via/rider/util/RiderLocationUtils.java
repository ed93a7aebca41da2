package via.rider.util;

import android.location.Location;

import via.rider.frontend.entity.location.CityInfo;
import via.rider.frontend.entity.location.LatLng;

/**
 * Where the rider is, for requests that need a location.
 */
public final class RiderLocationUtils {

    private RiderLocationUtils() {
    }

    /**
     * The device's last known location, or the city center when none is known yet.
     */
    public static LatLng getLatLng(LocationTracker locationTracker, CityInfo city) {
        Location location = locationTracker.getLastKnownLocation();
        // city must be non-null when no location is known yet; its center then stands in for the
        // rider.
        return location != null
                ? new LatLng(location.getLatitude(), location.getLongitude())
                : city.getCityCenter();
    }
}
