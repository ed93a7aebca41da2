/*
 * Reply to a passenger-count change estimate: the base class keeps the uuid, ride id and success
 * flag, and this class adds the estimated price, a display text and an announcement.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.entity.announcement.Announcement;

public class PassengerCountChangeEstimateResponse extends BasePassengerCountChangeResponse {

    /**
     * Primitive long, so an absent estimated_price reads as 0 and cannot be told apart from a real
     * zero price.
     */
    private final long estimatedPrice;
    private final String displayText;


    public PassengerCountChangeEstimateResponse(@JsonProperty("uuid") String uuid,
                                                @JsonProperty("ride_id") Long rideId,
                                                @JsonProperty("success") boolean success,
                                                @JsonProperty("estimated_price") long estimatedPrice,
                                                @JsonProperty("display_text") String displayText,
                                                @JsonProperty("announcement") Announcement announcement){
        super(uuid, rideId, success);
        this.estimatedPrice = estimatedPrice;
        this.displayText = displayText;
        // announcement is a field inherited from BasePassengerCountChangeResponse, set here after
        // super has run.
        this.announcement = announcement;
    }

    @JsonProperty("display_text")
    public String getDisplayText() {
        return displayText;
    }

    @JsonProperty("estimated_price")
    public long getEstimatedPrice(){
        return estimatedPrice;
    }
}
