package via.rider.frontend.request.api;

import com.google.android.gms.maps.model.LatLng;

/**
 * The body of a directions lookup: origin, destination and the Google key. The same body as
 * DirectionsRequest, under the name the Google requests use.
 */
public class DirectionsRequestBody extends DirectionsRequest {

    /**
     * Adds no fields; origin, destination and key pass to DirectionsRequest unchanged.
     */
    public DirectionsRequestBody(LatLng origin, LatLng destination, String apiKey) {
        super(origin, destination, apiKey);
    }
}
