/*
 * Reports a change in the number of extra passengers on a ride, from old_count to new_count,
 * together with the list of concession types involved. The ride id, city, asker and client details
 * go to RideIdRequest.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.rider.PlusOneType;

public class PlusOneCountChangeRequest extends RideIdRequest {

    @JsonProperty("old_count")
    private int oldCount;

    @JsonProperty("new_count")
    private int newCount;

    /**
     * Has no field annotation. It is written through getConcessions under the concessions key.
     */
    private final List<PlusOneType> concessions;

    /**
     * Parameter order differs from the parent's: RideIdRequest takes city, asker, ride id and
     * client details, in that order.
     */
    public PlusOneCountChangeRequest(int oldCount, int newCount, Long cityId, WhoAmI whosAsking,
                                     Long rideId, ClientInfo clientDetails, List<PlusOneType> concessions) {
        super(cityId, whosAsking, rideId, clientDetails);
        this.oldCount = oldCount;
        this.newCount = newCount;
        this.concessions = concessions;
    }

    @JsonProperty("concessions")
    public List<PlusOneType> getConcessions() {
        return concessions;
    }

    @JsonProperty("new_count")
    public int getNewCount() {
        return newCount;
    }

    @JsonProperty("old_count")
    public int getOldCount() {
        return oldCount;
    }
}
