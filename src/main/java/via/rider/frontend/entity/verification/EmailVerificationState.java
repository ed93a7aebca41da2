/*
 * Holds the email verification status with the two texts the app shows about it, read from JSON
 * and written back under the same keys.
 */
package via.rider.frontend.entity.verification;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Whether the rider's email address was verified, the title of the resend-email prompt and the title
 * of the not-verified warning.
 */
public class EmailVerificationState implements Serializable {

    /**
     * Mapped by constant name, so "VERIFIED" and "NOT_VERIFIED" are the accepted values. A missing
     * "state" key leaves it null, which is neither of them.
     */
    private final VerificationState state;
    private final String resendTitle;
    private final String warningTitle;

    @JsonCreator
    public EmailVerificationState(@JsonProperty("state") VerificationState state,
                                  @JsonProperty("resend_title") String resendTitle,
                                  @JsonProperty("warning_title") String warningTitle) {
        this.state = state;
        this.resendTitle = resendTitle;
        this.warningTitle = warningTitle;
    }

    @JsonProperty("state")
    public VerificationState getState() {
        return state;
    }

    @JsonProperty("resend_title")
    public String getResendTitle() {
        return resendTitle;
    }

    @JsonProperty("warning_title")
    public String getWarningTitle() {
        return warningTitle;
    }
}
