/*
 * Holds the server's reply to a change in passenger count: the ride id, a success flag and an
 * announcement. The constructor fills only the ride id and success flag; the announcement is a
 * protected field that the constructor leaves null. Each getter is tied to its snake_case JSON
 * key.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.response.BaseResponse;

public class BasePassengerCountChangeResponse extends BaseResponse {
    private final boolean success;
    /**
     * Being protected and non-final, this stays null unless a subclass assigns it.
     */
    protected Announcement announcement;

    public BasePassengerCountChangeResponse(@JsonProperty("uuid") String uuid,
                                            @JsonProperty("ride_id") Long rideId,
                                            @JsonProperty("success") boolean success) {
        super(uuid);
        // rideId is final and declared below the constructor; Java still requires it to be
        // assigned exactly once here.
        this.rideId = rideId;
        this.success = success;
    }

    private final Long rideId;

    @JsonProperty("ride_id")
    public Long getRideId() {
        return rideId;
    }

    @JsonProperty("success")
    public boolean isSuccess() {
        // A primitive boolean, so it is false whenever it was not set to true.
        return success;
    }

    @JsonProperty("announcement")
    public Announcement getAnnouncement() {
        return announcement;
    }
}
