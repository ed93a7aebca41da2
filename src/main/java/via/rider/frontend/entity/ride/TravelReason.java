package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A reason for travel the rider can pick for a ride: its type (sent back to the server) and its text.
 */
public class TravelReason implements Serializable {

    /**
     * A plain string rather than an enum, so any type the server adds parses without a code change
     * and is written back unchanged. Null when absent.
     */
    private final String travelReasonType;
    private final String travelReasonText;

    @JsonCreator
    public TravelReason(@JsonProperty("travel_reason_type") String travelReasonType,
                        @JsonProperty("travel_reason_text") String travelReasonText) {
        this.travelReasonType = travelReasonType;
        this.travelReasonText = travelReasonText;
    }

    @JsonProperty("travel_reason_type")
    public String getTravelReasonType() {
        return travelReasonType;
    }

    @JsonProperty("travel_reason_text")
    public String getTravelReasonText() {
        return travelReasonText;
    }
}
