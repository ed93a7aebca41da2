/*
 * Holds two Google Maps points and a key for a directions lookup, and exposes each point as a text
 * pair; for example, latitude 32.1 and longitude 34.8 give "32.1,34.8". ServiceRequest receives
 * null client details.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.google.android.gms.maps.model.LatLng;

public class DirectionsRequest extends ServiceRequest {

    private final LatLng mOrigin;
    private final LatLng mDestination;
    private final String mApiKey;

    @JsonCreator
    public DirectionsRequest(LatLng origin, LatLng destination, String apiKey) {
        super(null);
        this.mOrigin = origin;
        this.mDestination = destination;
        this.mApiKey = apiKey;
    }

    /**
     * Replaces any comma in the number's text with a dot, so the only comma in the joined pair is
     * the separator.
     */
    private static String formatCoordinate(double value) {
        return String.valueOf(value).replaceAll(",", ".");
    }

    public String getApiKey() {
        return mApiKey;
    }

    public String getDestination() {
        return formatCoordinate(mDestination.latitude) + "," + formatCoordinate(mDestination.longitude);
    }

    public String getOrigin() {
        return formatCoordinate(mOrigin.latitude) + "," + formatCoordinate(mOrigin.longitude);
    }
}
