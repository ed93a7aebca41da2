package via.rider.frontend.entity.rider.configurations;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * How sign-up works in the city: the sign-up type (such as "otp") and whether login by user name is on.
 */
public class SignUpConfigurations implements Serializable {

    private final String signUpType;
    private final boolean enableLoginByUsername;

    /**
     * A missing "enable_login_by_username" reads as false. A missing "sign_up_type" leaves null,
     * so check it before comparing.
     */
    @JsonCreator
    public SignUpConfigurations(@JsonProperty("sign_up_type") String signUpType,
                                @JsonProperty("enable_login_by_username") boolean enableLoginByUsername) {
        this.signUpType = signUpType;
        this.enableLoginByUsername = enableLoginByUsername;
    }

    @JsonProperty("sign_up_type")
    public String getSignUpType() {
        return signUpType;
    }

    /**
     * Named explicitly because Jackson would otherwise write the key "enableLoginByUsername".
     */
    @JsonProperty("enable_login_by_username")
    public boolean isEnableLoginByUsername() {
        return enableLoginByUsername;
    }
}
