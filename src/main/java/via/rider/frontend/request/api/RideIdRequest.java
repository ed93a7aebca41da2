/*
 * Request naming one ride by a boxed id, with the ride id as the first constructor argument. The
 * field and the getter share the ride_id name, so the field's NON_NULL applies to that property
 * and a null id is left out of the written JSON.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class RideIdRequest extends BaseRequest2 {

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("ride_id")
    private Long mRideId;

    public RideIdRequest(Long rideId, WhoAmI whosAsking, Long cityId, ClientInfo clientDetails) {
        super(whosAsking, cityId, clientDetails);
        mRideId = rideId;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return mRideId;
    }
}
