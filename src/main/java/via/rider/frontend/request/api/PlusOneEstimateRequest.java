/*
 * Sends an estimated count of extra passengers for a ride, together with the concession types that
 * apply. The ride id, city, asker and client details are held by RideIdRequest.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.rider.PlusOneType;

public class PlusOneEstimateRequest extends RideIdRequest {

    /**
     * Primitive int, so it always holds a number, and zero is a valid count here.
     */
    @JsonProperty("estimated_count")
    private int estimatedCount;

    private final List<PlusOneType> concessions;

    public PlusOneEstimateRequest(int estimatedCount, Long cityId, WhoAmI whosAsking, Long rideId,
                                  ClientInfo clientDetails, List<PlusOneType> concessions) {
        // The parent receives city first and asker second, unlike this constructor's order.
        super(cityId, whosAsking, rideId, clientDetails);
        this.estimatedCount = estimatedCount;
        this.concessions = concessions;
    }

    @JsonProperty("concessions")
    public List<PlusOneType> getConcessions() {
        return concessions;
    }

    @JsonProperty("estimated_count")
    public int getEstimatedCount() {
        return estimatedCount;
    }
}
