/*
 * Geocoding request whose key and address text are read and written under the JSON names key and
 * address; ServiceRequest receives null client details, so client_details is omitted when written.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class GeocodeRequest extends ServiceRequest {

    private String mKey;
    private String mAddress;

    @JsonCreator
    public GeocodeRequest(@JsonProperty("key") String key, @JsonProperty("address") String address) {
        super(null);
        this.mKey = key;
        this.mAddress = address;
    }

    @JsonProperty("address")
    public String getAddress() {
        return mAddress;
    }

    @JsonProperty("key")
    public String getKey() {
        return mKey;
    }
}
