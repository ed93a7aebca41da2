/*
 * Adds a list of string keys, written under the keys key, to the shared request fields.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class KeysRequest extends BaseRequest2 {
    private final List<String> keys;

    @JsonCreator
    public KeysRequest(@JsonProperty("whos_asking") WhoAmI whoAmI,
                       @JsonProperty("client_details") ClientInfo clientInfo,
                       @JsonProperty("city_id") Long cityId,
                       @JsonProperty("keys") List<String> keys) {
        // This constructor takes client details before the city, the reverse of the superclass
        // order, so the two are swapped here. Callers must pass the client info second.
        super(whoAmI, cityId, clientInfo);
        this.keys = keys;
    }

    @JsonProperty("keys")
    public List<String> getKeys() {
        return this.keys;
    }
}
