package via.rider.frontend.entity.verification;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Whether the rider's email address was verified.
 */
public class EmailVerificationState implements Serializable {

    private final VerificationState state;

    @JsonCreator
    public EmailVerificationState(@JsonProperty("state") VerificationState state) {
        this.state = state;
    }

    @JsonProperty("state")
    public VerificationState getState() {
        return state;
    }
}
