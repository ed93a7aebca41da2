/*
 * Holds the inputs of a place-autocomplete lookup as strings: key, address, radius, location and
 * session token. It extends ServiceRequest directly and passes null client details, so none of the
 * BaseRequest2 fields are present.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PlacesAutocompleteRequest extends ServiceRequest {
    private String mKey;
    private String mAddress;
    private String mRadius;
    private String mLocation;
    private String mSessionToken;

    @JsonCreator
    public PlacesAutocompleteRequest(@JsonProperty("key") String key,
                                     @JsonProperty("address") String address,
                                     @JsonProperty("radius") String radius,
                                     @JsonProperty("location") String location,
                                     String sessionToken) {
        super(null);
        mKey = key;
        mAddress = address;
        mRadius = radius;
        mLocation = location;
        mSessionToken = sessionToken;
    }

    @JsonProperty("address")
    public String getAddress() {
        return mAddress;
    }

    @JsonProperty("key")
    public String getKey() {
        return mKey;
    }

    /**
     * Unlike address and key, the location, radius and session token getters carry no explicit
     * JSON name.
     */
    public String getLocation() {
        return mLocation;
    }

    public String getRadius() {
        return mRadius;
    }

    public String getSessionToken() {
        return mSessionToken;
    }
}
