package via.rider.frontend.request.api;

/**
 * The body of a reverse geocode lookup: the Google key and the "lat,lng" string. The same body as
 * ReverseGeocodeRequest, under the name the Google requests use.
 */
public class ReverseGeocodeRequestBody extends ReverseGeocodeRequest {

    /**
     * Key first, then the "lat,lng" text, in ReverseGeocodeRequest's order.
     */
    public ReverseGeocodeRequestBody(String key, String latLng) {
        super(key, latLng);
    }
}
