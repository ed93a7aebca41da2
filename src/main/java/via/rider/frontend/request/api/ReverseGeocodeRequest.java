/*
 * Holds a key and a latitude-longitude string for a reverse geocode lookup, exposed under the key
 * and latlng JSON names, with null passed to ServiceRequest.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ReverseGeocodeRequest extends ServiceRequest {

    private String mKey;
    private String mLatLng;

    @JsonCreator
    public ReverseGeocodeRequest(@JsonProperty("key") String key,
                                 @JsonProperty("latlng") String latLng) {

        super(null);
        mKey = key;
        // The coordinate string is kept exactly as passed; nothing here parses or checks its
        // format.
        mLatLng = latLng;
    }

    @JsonProperty("key")
    public String getKey() {
        return mKey;
    }

    @JsonProperty("latlng")
    public String getLatLng() {
        return mLatLng;
    }
}
