package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * The response to checking that a new account may be created; success means it may.
 */
public class CheckNewAccountValidResponse extends BaseResponse {

    /**
     * Maps only uuid; receiving this response is itself the answer.
     */
    @JsonCreator
    public CheckNewAccountValidResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
