package via.rider.callbacks;

import com.google.android.gms.maps.model.LatLng;

/**
 * Interface to check whether a location is within a service area.
 */
public interface ServiceAreaChecker {

    /**
     * Checks whether the given location is within a service area
     * @param location Location to query
     * @return <code>true</code> if the location is within the service area;
     *  <code>false</code> otherwise.
     */
    boolean isWithinServiceArea(LatLng location);
}
