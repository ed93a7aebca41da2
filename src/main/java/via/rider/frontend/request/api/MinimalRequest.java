/*
 * Request with no fields beyond the shared asker, city and client ones; its Jackson creator reads
 * them from whos_asking, city_id and client_details.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class MinimalRequest extends BaseRequest2 {

    @JsonCreator
    public MinimalRequest(@JsonProperty("whos_asking") WhoAmI whoAmI,
                          @JsonProperty("city_id") Long cityId,
                          @JsonProperty("client_details") ClientInfo clientInfo) {
        super(whoAmI, cityId, clientInfo);
    }



}
