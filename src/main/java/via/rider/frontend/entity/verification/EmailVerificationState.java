package via.rider.frontend.entity.verification;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Whether the rider's email address was verified, and the title of the resend-email prompt.
 */
public class EmailVerificationState implements Serializable {

    private final VerificationState state;
    private final String resendTitle;

    @JsonCreator
    public EmailVerificationState(@JsonProperty("state") VerificationState state,
                                  @JsonProperty("resend_title") String resendTitle) {
        this.state = state;
        this.resendTitle = resendTitle;
    }

    @JsonProperty("state")
    public VerificationState getState() {
        return state;
    }

    @JsonProperty("resend_title")
    public String getResendTitle() {
        return resendTitle;
    }
}
