/*
 * Names a rider by id alongside the shared asker, city and client fields. The rider id comes first
 * in the constructor.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class RiderRequest extends BaseRequest2 {

    /**
     * Left out of the JSON when null, so a request without a rider id sends only the shared
     * fields.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Long riderId;

    @JsonCreator
    public RiderRequest(@JsonProperty("rider_id") Long riderId,
                        @JsonProperty("whos_asking") WhoAmI whoAmI,
                        @JsonProperty("client_details") ClientInfo clientInfo,
                        @JsonProperty("city_id") Long city_id) {
        super(whoAmI, city_id ,clientInfo);
        this.riderId = riderId;
    }

    @JsonProperty("rider_id")
    public Long getRiderId() {
        return riderId;
    }
}
