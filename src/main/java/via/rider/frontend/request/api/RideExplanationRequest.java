/*
 * Sends an explanation text about one ride: the ride id and the text are final fields written as
 * ride_id and explanation, and the common values go to BaseRequest2.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class RideExplanationRequest extends BaseRequest2 {

    private final Long rideId;
    private final String explanation;

    @JsonCreator
    public RideExplanationRequest(@JsonProperty("whos_asking") WhoAmI whosAsking,
                                  @JsonProperty("ride_id") Long rideId,
                                  @JsonProperty("explanation") String explanation,
                                  @JsonProperty("client_details") ClientInfo clientInfo,
                                  @JsonProperty("city_id") Long cityId) {
        // cityId is the last parameter here but the second argument to super; since it is a Long
        // like rideId, swapping the two at a call site still compiles.
        super(whosAsking, cityId, clientInfo);
        this.rideId = rideId;
        this.explanation = explanation;
    }

    @JsonProperty("explanation")
    public String getExplanation() {
        return explanation;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return rideId;
    }
}
