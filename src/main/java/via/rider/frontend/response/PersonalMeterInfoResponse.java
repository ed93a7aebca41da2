/*
 * Immutable Jackson model that wraps a single Announcement, read from the "personal_meter_info"
 * key.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * The explanation of the ride's running cost, shown as an announcement.
 */
public class PersonalMeterInfoResponse extends BaseResponse {

    /**
     * Reuses the shared Announcement type under its own key, and is null when
     * "personal_meter_info" is absent.
     */
    private final Announcement personalMeterInfo;

    @JsonCreator
    public PersonalMeterInfoResponse(@JsonProperty("uuid") String uuid,
                                     @JsonProperty("personal_meter_info") Announcement personalMeterInfo) {
        super(uuid);
        this.personalMeterInfo = personalMeterInfo;
    }

    @JsonProperty("personal_meter_info")
    public Announcement getPersonalMeterInfo() {
        return personalMeterInfo;
    }
}
