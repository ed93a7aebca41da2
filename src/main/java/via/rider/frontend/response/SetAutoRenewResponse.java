package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * The response to turning subscription auto-renew on or off; success is the answer itself.
 */
public class SetAutoRenewResponse extends BaseResponse {

    /**
     * Binds only uuid; no other key of the answer is kept in this object.
     */
    @JsonCreator
    public SetAutoRenewResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
