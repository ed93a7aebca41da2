/*
 * Request that carries only the common whos_asking, city_id and client_details values; the
 * JsonCreator constructor maps these JSON keys straight to the BaseRequest2 constructor and adds
 * no fields of its own.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class CityRequest extends BaseRequest2 {

    @JsonCreator
    public CityRequest(@JsonProperty("whos_asking") WhoAmI whosAsking,
                       @JsonProperty("city_id") Long cityId,
                       @JsonProperty("client_details") ClientInfo clientInfo) {
        super(whosAsking, cityId, clientInfo);
    }
}
