/*
 * Carries only the shared asker, city and client fields. Its Jackson creator lets the request also
 * be read back from JSON through the whos_asking, city_id and client_details keys.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class GenericRequest extends BaseRequest2 {
    @JsonCreator
    public GenericRequest(@JsonProperty("whos_asking") WhoAmI whoAmI,
                          @JsonProperty("city_id") Long cityId,
                          @JsonProperty("client_details") ClientInfo clientInfo) {
        super(whoAmI,cityId, clientInfo);
    }
}
