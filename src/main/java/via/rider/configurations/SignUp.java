/*
 * Holds sign-up flags that Jackson sets from the keys in the annotations.
 */
package via.rider.configurations;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Sign-up screen settings. Read from the platform configuration; Jackson sets the fields.
 */
public class SignUp implements Serializable {

    /**
     * Boxed: null when the key is missing, so callers get three states rather than a false
     * default.
     */
    @JsonProperty("default_state_marketing_opt_in")
    private Boolean defaultStateMarketingOptIn;

    /**
     * Primitive, so a missing key reads as false.
     */
    @JsonProperty("admin_signup")
    private boolean adminSignup;

    @JsonProperty("marketing_opt_out")
    private Boolean marketingOptOut;

    @JsonProperty("show_marketing_opt_in")
    private boolean showMarketingOptIn;

    public Boolean defaultStateMarketingOptIn() {
        return defaultStateMarketingOptIn;
    }

    public boolean isAdminSignup() {
        return adminSignup;
    }

    public Boolean isMarketingOptOut() {
        return marketingOptOut;
    }

    public boolean shouldShowMarketingOptIn() {
        return showMarketingOptIn;
    }
}
