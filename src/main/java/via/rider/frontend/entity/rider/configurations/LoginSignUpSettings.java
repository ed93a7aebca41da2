/*
 * Holds the login and sign-up switches read from JSON: the two disable flags, an announcement used
 * when sign-up is blocked, and whether custom login is automatic. Values are set once in the
 * annotated constructor and are only read through getters that repeat the same JSON keys.
 */
package via.rider.frontend.entity.rider.configurations;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.rider.AnnouncementWrapper;

public class LoginSignUpSettings {

    /**
     * NON_NULL only drops null values, and a primitive boolean is never null, so these flags are
     * always written out; a missing key on input gives false.
     */
    @JsonProperty("disable_via_login")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private boolean disableViaLogin;

    @JsonProperty("disable_via_signup")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private boolean disableViaSignUp;

    /**
     * The one reference-typed setting here: it is null when the key is absent, and is then left
     * out when serializing.
     */
    @JsonProperty("block_signup_announcement")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private AnnouncementWrapper blockSignUpAnnoncement;

    @JsonProperty("automatic_custom_login")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final boolean automaticCustomLogin;

    @JsonCreator
    public LoginSignUpSettings(@JsonProperty("disable_via_login") boolean disableViaLogin,
                               @JsonProperty("disable_via_signup") boolean disableViaSignUp,
                               @JsonProperty("block_signup_announcement") AnnouncementWrapper blockSignUpAnnoncement,
                               @JsonProperty("automatic_custom_login") boolean automaticCustomLogin
    ) {
        this.disableViaLogin = disableViaLogin;
        this.disableViaSignUp = disableViaSignUp;
        this.blockSignUpAnnoncement = blockSignUpAnnoncement;
        this.automaticCustomLogin = automaticCustomLogin;
    }

    @JsonProperty("block_signup_announcement")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public AnnouncementWrapper getBlockSignUpAnnouncement() {
        return blockSignUpAnnoncement;
    }

    @JsonProperty("automatic_custom_login")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public boolean isAutomaticCustomLogin() {
        return automaticCustomLogin;
    }

    @JsonProperty("disable_via_login")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public boolean isDisableViaLogin() {
        return disableViaLogin;
    }

    @JsonProperty("disable_via_signup")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public boolean isDisableViaSignUp() {
        return disableViaSignUp;
    }
}
