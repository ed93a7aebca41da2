/*
 * Carries the one optional announcement returned on boarding. The Jackson creator constructor
 * binds it from the announcement key, and the getter writes it back under that key; it is null
 * when the server sends none.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * The response to boarding a ride, with an announcement to show, if any.
 */
public class BoardRideResponse extends BaseResponse {

    private final Announcement announcement;

    @JsonCreator
    public BoardRideResponse(@JsonProperty("uuid") String uuid,
                             @JsonProperty("announcement") Announcement announcement) {
        super(uuid);
        this.announcement = announcement;
    }

    @JsonProperty("announcement")
    public Announcement getAnnouncement() {
        return announcement;
    }
}
