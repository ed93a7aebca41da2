/*
 * Sends only the common caller identity, city and client details, adding no fields of its own to
 * BaseRequest2.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class ClientRequest extends BaseRequest2 {

        public ClientRequest(@JsonProperty("whos_asking") WhoAmI whosAsking,
                             @JsonProperty("city_id") Long cityId,
                             @JsonProperty("client_details") ClientInfo clientDetails ) {
            super(whosAsking, cityId, clientDetails);
        }
    }
