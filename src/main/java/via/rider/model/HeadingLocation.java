package via.rider.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * A position with the heading (bearing in degrees) of what moves there, e.g. the van.
 */
public class HeadingLocation {

    private final LatLng latLng;
    /**
     * Zero until setBearing is called.
     */
    private double heading;

    public HeadingLocation(LatLng latLng) {
        this.latLng = latLng;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public double getHeading() {
        return heading;
    }

    /**
     * Bearing and heading name the same value here.
     */
    public void setBearing(double bearing) {
        this.heading = bearing;
    }
}
