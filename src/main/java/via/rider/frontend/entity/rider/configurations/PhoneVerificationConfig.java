/*
 * Holds the rules for phone-number verification read from JSON: how many code attempts are
 * allowed, how long to wait before a code can be resent, whether the code is numeric, its length,
 * a phone pattern string and a contact email address. Every field is final and set only in the
 * annotated constructor, so an instance never changes after parsing.
 */
package via.rider.frontend.entity.rider.configurations;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PhoneVerificationConfig {
    private final int maxCodeAuthCodeAttempts;
    /**
     * Measured in seconds, as the JSON key resend_code_interval_in_seconds states.
     */
    private final int resendCodeInterval;
    private final boolean isNumericCode;
    private final int codeLength;
    private final String validPhonePattern;
    private final String supportMail;

    /**
     * A missing int key arrives as 0 and a missing is_code_numeric as false, so a code length of 0
     * can mean the JSON gave none.
     */
    @JsonCreator
    public PhoneVerificationConfig(@JsonProperty("max_code_authentication_code_attempts") int maxCodeAuthCodeAttempts,
                                   @JsonProperty("resend_code_interval_in_seconds") int resendCodeInterval,
                                   @JsonProperty("is_code_numeric") boolean isNumericCode,
                                   @JsonProperty("code_length") int codeLength,
                                   @JsonProperty("valid_phone_pattern") String validPhonePattern,
                                   @JsonProperty("contact_us_email_address") String supportMail) {
        this.maxCodeAuthCodeAttempts = maxCodeAuthCodeAttempts;
        this.resendCodeInterval = resendCodeInterval;
        this.isNumericCode = isNumericCode;
        this.codeLength = codeLength;
        this.validPhonePattern = validPhonePattern;
        this.supportMail = supportMail;
    }

    @JsonProperty("code_length")
    public int getCodeLength() {
        return codeLength;
    }

    @JsonProperty("max_code_authentication_code_attempts")
    public int getMaxCodeAuthCodeAttempts() {
        return maxCodeAuthCodeAttempts;
    }

    @JsonProperty("resend_code_interval_in_seconds")
    public int getResendCodeInterval() {
        return resendCodeInterval;
    }

    @JsonProperty("contact_us_email_address")
    public String getSupportMail() {
        return supportMail;
    }

    @JsonProperty("valid_phone_pattern")
    public String getValidPhonePattern() {
        return validPhonePattern;
    }

    @JsonProperty("is_code_numeric")
    public boolean isNumericCode() {
        return isNumericCode;
    }
}
