/*
 * Holds four ride credit screen flags that Jackson sets from the keys in the annotations.
 */
package via.rider.configurations;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Ride credit screen settings. Read from the platform configuration; Jackson sets the fields.
 */
public class RideCredit implements Serializable {

    /**
     * These flags are primitive, so any key missing from the configuration leaves its flag false.
     */
    @JsonProperty("switch_to_via_pass_enabled")
    private boolean switchToViaPassEnabled;

    @JsonProperty("show_empty_ride_credit_options_placeholder")
    private boolean showEmptyRideCreditOptionsPlaceholder;

    /**
     * Same key as in About, read here for the ride credit screen.
     */
    @JsonProperty("show_refer_friends_in_toolbar")
    private boolean showReferFriendsInToolbar;

    @JsonProperty("show_ride_credit_coming_soon_text")
    private boolean showRideCreditComingSoonText;

    public boolean isSwitchToViaPassEnabled() {
        return switchToViaPassEnabled;
    }

    public boolean showEmptyRideCreditOptionsPlaceholder() {
        return showEmptyRideCreditOptionsPlaceholder;
    }

    public boolean showReferFriendsInToolbar() {
        return showReferFriendsInToolbar;
    }

    public boolean showRideCreditComingSoonText() {
        return showRideCreditComingSoonText;
    }
}
