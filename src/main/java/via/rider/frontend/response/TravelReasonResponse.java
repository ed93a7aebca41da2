/*
 * Immutable Jackson model that wraps one list, read from and written to "travel_reason_details".
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.ride.TravelReason;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * The travel reasons the rider can pick from.
 */
public class TravelReasonResponse extends BaseResponse {

    /**
     * The key is "travel_reason_details", not a name matching the field, and the list is null when
     * that key is absent.
     */
    private final List<TravelReason> travelReasonDetailsList;

    @JsonCreator
    public TravelReasonResponse(@JsonProperty("uuid") String uuid,
                                @JsonProperty("travel_reason_details") List<TravelReason> travelReasonDetailsList) {
        super(uuid);
        this.travelReasonDetailsList = travelReasonDetailsList;
    }

    @JsonProperty("travel_reason_details")
    public List<TravelReason> getTravelReasonDetailsList() {
        return travelReasonDetailsList;
    }
}
