/*
 * Wraps the ride_details object of a ride-history reply, passing the uuid to BaseResponse and
 * storing the details as received.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.history.RideHistoryDetails;
import via.rider.infra.frontend.response.BaseResponse;

public class RideHistoryDetailsResponse extends BaseResponse {

    private RideHistoryDetails mRideHistoryDetails;

    @JsonCreator
    public RideHistoryDetailsResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("ride_details") RideHistoryDetails rideHistoryDetails
    ) {
        super(uuid);
        mRideHistoryDetails = rideHistoryDetails;
    }

    /**
     * Null when the ride_details key is absent, because the constructor stores the value without
     * checking it.
     */
    @JsonProperty("ride_details")
    public RideHistoryDetails getRideHistoryDetails() {
        return mRideHistoryDetails;
    }
}
