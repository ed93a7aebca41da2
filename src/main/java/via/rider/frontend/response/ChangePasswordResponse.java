package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * The response to changing the password; success is the answer itself.
 */
public class ChangePasswordResponse extends BaseResponse {

    /**
     * Maps only uuid; a successful reply is all the caller needs.
     */
    @JsonCreator
    public ChangePasswordResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
