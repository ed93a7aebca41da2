package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * The response to a password reset request; the message tells where the reset was sent.
 */
public class ForgotPasswordResponse extends BaseResponse {

    private final String message;

    /**
     * The message comes from the server as ready text; null when the reply carries none.
     */
    @JsonCreator
    public ForgotPasswordResponse(@JsonProperty("uuid") String uuid,
                                  @JsonProperty("message") String message) {
        super(uuid);
        this.message = message;
    }

    @JsonProperty("message")
    public String getMessage() {
        return message;
    }
}
