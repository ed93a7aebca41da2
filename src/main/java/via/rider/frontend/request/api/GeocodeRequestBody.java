package via.rider.frontend.request.api;

/**
 * The body of a geocode lookup: the Google key and the address. The same body as GeocodeRequest,
 * under the name the Google requests use.
 */
public class GeocodeRequestBody extends GeocodeRequest {

    /**
     * Key first, then address, in the order GeocodeRequest takes them.
     */
    public GeocodeRequestBody(String key, String address) {
        super(key, address);
    }
}
