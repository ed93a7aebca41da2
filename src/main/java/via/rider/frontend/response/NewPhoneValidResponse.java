/*
 * Immutable Jackson model of a phone-number change check: two flags, a message, the rider's
 * profile and an announcement. The creator sets all of them once. Each getter carries its field's
 * snake_case key, so serialization writes the same names that were read.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * Whether a new phone number may be used, whether it must be verified first, and the profile.
 */
public class NewPhoneValidResponse extends BaseResponse {

    /**
     * Primitive, so with Jackson's default settings a missing "success" key yields false rather
     * than null.
     */
    private final boolean success;
    /**
     * Also primitive, so an absent "should_verify_phone" key reads as false, exactly like an
     * explicit false.
     */
    private final boolean shouldVerifyPhone;
    private final String message;
    /**
     * Null when "rider_profile" is absent, so a false success may come with no profile to read.
     */
    private final RiderProfile riderProfile;
    /**
     * Object fields such as this one stay null when their key is missing, so they need a null
     * check before use.
     */
    private final Announcement announcement;

    @JsonCreator
    public NewPhoneValidResponse(@JsonProperty("uuid") String uuid,
                                 @JsonProperty("success") boolean success,
                                 @JsonProperty("should_verify_phone") boolean shouldVerifyPhone,
                                 @JsonProperty("message") String message,
                                 @JsonProperty("rider_profile") RiderProfile riderProfile,
                                 @JsonProperty("announcement") Announcement announcement) {
        super(uuid);
        this.success = success;
        this.shouldVerifyPhone = shouldVerifyPhone;
        this.message = message;
        this.riderProfile = riderProfile;
        this.announcement = announcement;
    }

    @JsonProperty("success")
    public boolean isSuccess() {
        return success;
    }

    @JsonProperty("should_verify_phone")
    public boolean isShouldVerifyPhone() {
        return shouldVerifyPhone;
    }

    @JsonProperty("message")
    public String getMessage() {
        return message;
    }

    @JsonProperty("rider_profile")
    public RiderProfile getRiderProfile() {
        return riderProfile;
    }

    @JsonProperty("announcement")
    public Announcement getAnnouncement() {
        return announcement;
    }
}
