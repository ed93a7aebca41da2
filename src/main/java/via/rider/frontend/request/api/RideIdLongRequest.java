/*
 * Request naming one ride by a primitive long id, so ride_id is always written and can never be
 * null; the other three values go to BaseRequest2.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class RideIdLongRequest extends BaseRequest2 {

    private long mRideId;

    @JsonCreator
    public RideIdLongRequest(@JsonProperty("whos_asking") WhoAmI whosAsking,
                             @JsonProperty("client_details") ClientInfo clientInfo,
                             @JsonProperty("ride_id") long rideId,
                             @JsonProperty("city_id") Long cityId) {
        // If Jackson reads JSON without ride_id, this primitive parameter gets its default value,
        // normally 0, rather than null.
        super(whosAsking, cityId, clientInfo);
        mRideId = rideId;
    }

    @JsonProperty("ride_id")
    public long getRideId() {
        return mRideId;
    }
}
