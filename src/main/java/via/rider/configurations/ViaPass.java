package via.rider.configurations;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Pass screen settings. Read from the platform configuration; Jackson sets the fields.
 */
public class ViaPass implements Serializable {

    /**
     * Both flags are false when their keys are absent.
     */
    @JsonProperty("switch_to_ride_credit_enabled")
    private boolean switchToRideCreditEnabled;

    @JsonProperty("show_autorenew")
    private boolean showAutorenew;

    public boolean isSwitchToRideCreditEnabled() {
        return switchToRideCreditEnabled;
    }

    public boolean showAutorenew() {
        return showAutorenew;
    }
}
