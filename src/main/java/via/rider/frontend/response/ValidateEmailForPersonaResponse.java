package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * The response to checking an email for a new persona; success means the email may be used.
 */
public class ValidateEmailForPersonaResponse extends BaseResponse {

    /**
     * Binds only uuid; the answer carries no other field into this object.
     */
    @JsonCreator
    public ValidateEmailForPersonaResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
