/*
 * Immutable Jackson model of a profile update answer, holding a profile, a message and an
 * announcement. The creator sets them once from snake_case keys, and getters with the same keys
 * write them back out.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * The response to a profile update: the profile as saved, a message and an announcement to show.
 */
public class UpdateProfileResponse extends BaseResponse {

    /**
     * Read from "rider_profile", the same key NewPhoneValidResponse uses, and null when that key
     * is absent.
     */
    private final RiderProfile riderProfile;
    /**
     * Null when "message" is absent; stored as sent.
     */
    private final String message;
    /**
     * Optional in practice: a missing "announcement" key leaves this field null, so it needs a
     * null check before being shown.
     */
    private final Announcement announcement;

    @JsonCreator
    public UpdateProfileResponse(@JsonProperty("uuid") String uuid,
                                 @JsonProperty("rider_profile") RiderProfile riderProfile,
                                 @JsonProperty("message") String message,
                                 @JsonProperty("announcement") Announcement announcement) {
        super(uuid);
        this.riderProfile = riderProfile;
        this.message = message;
        this.announcement = announcement;
    }

    @JsonProperty("rider_profile")
    public RiderProfile getRiderProfile() {
        return riderProfile;
    }

    @JsonProperty("message")
    public String getMessage() {
        return message;
    }

    @JsonProperty("announcement")
    public Announcement getAnnouncement() {
        return announcement;
    }
}
