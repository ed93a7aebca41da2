package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * The response to a request to call the driver
 */
public class DriverCallResponse extends BaseResponse {
    private final Announcement callRequestStatus;

    /**
     * Main Constructor
     *
     * @param uuid              the uuid of the request
     * @param callRequestStatus the call status of the request received from the server
     */
    @JsonCreator
    public DriverCallResponse(@JsonProperty("uuid") String uuid,
                              @JsonProperty("call_req_status") Announcement callRequestStatus) {
        super(uuid);
        this.callRequestStatus = callRequestStatus;
    }

    /**
     * The getter name differs from the field and the JSON name call_req_status. Renaming the
     * getter does not change the JSON.
     */
    @JsonProperty("call_req_status")
    public Announcement getDriverCallInfo() {
        return callRequestStatus;
    }
}
