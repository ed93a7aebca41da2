/*
 * Refers to one ride by numeric id, with asker, city and client details kept by BaseRequest2.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class RideIdRequest2 extends BaseRequest2 {

    /**
     * Primitive long, unlike the boxed city id, so it always holds a number. A missing ride_id in
     * JSON input becomes 0.
     */
    private long mRideId;

    @JsonCreator
    public RideIdRequest2(@JsonProperty("whos_asking") WhoAmI whosAsking,
                         @JsonProperty("ride_id") long rideId,
                         @JsonProperty("city_id") Long cityId,
                         @JsonProperty("client_details") ClientInfo clientDetails) {
        super(whosAsking, cityId, clientDetails);

        this.mRideId = rideId;
    }

    @JsonProperty("ride_id")
    public long getRideId() {
        return mRideId;
    }
}
