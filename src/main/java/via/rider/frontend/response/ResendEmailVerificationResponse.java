/*
 * Immutable Jackson model that carries a single EmailVerificationState, read from and written to
 * "email_verification_state".
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.verification.EmailVerificationState;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * The response to sending the verification email again: the email's verification state.
 */
public class ResendEmailVerificationResponse extends BaseResponse {

    /**
     * Set once from the "email_verification_state" key and null when that key is absent. The class
     * keeps no other field, so the state is the whole answer beyond the uuid.
     */
    private final EmailVerificationState emailVerificationState;

    @JsonCreator
    public ResendEmailVerificationResponse(@JsonProperty("uuid") String uuid,
                                           @JsonProperty("email_verification_state") EmailVerificationState emailVerificationState) {
        super(uuid);
        this.emailVerificationState = emailVerificationState;
    }

    @JsonProperty("email_verification_state")
    public EmailVerificationState getEmailVerificationState() {
        return emailVerificationState;
    }
}
