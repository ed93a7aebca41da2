/*
 * Reply to a passenger-count update; on top of the base fields it adds whether the change is
 * possible, the resulting count, a display text and an announcement.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.entity.announcement.Announcement;

public class PassengerCountChangeUpdateResponse extends BasePassengerCountChangeResponse {

    private final boolean  possible;
    private final int newCount;
    private final String displayText;


    /**
     * Jackson matches keys by name, but direct callers must pass possible before success; both are
     * booleans, so swapping them compiles and silently inverts their meaning.
     */
    public PassengerCountChangeUpdateResponse(@JsonProperty("uuid") String uuid,
                                                @JsonProperty("ride_id") Long rideId,
                                                @JsonProperty("possible") boolean possible,
                                                @JsonProperty("success") boolean success,
                                                @JsonProperty("new_count") int newCount,
                                                @JsonProperty("display_text") String displayText,
                                                @JsonProperty("announcement") Announcement announcement){
        super(uuid, rideId, success);
        this.possible = possible;
        // newCount is a primitive int, so a missing new_count key yields 0.
        this.newCount = newCount;
        this.displayText = displayText;
        this.announcement = announcement;
    }

    @JsonProperty("display_text")
    public String getDisplayText() {
        return displayText;
    }

    @JsonProperty("new_count")
    public int getNewCount(){
        return newCount;
    }

    @JsonProperty("possible")
    public boolean isPossible() {
        return possible;
    }
}
