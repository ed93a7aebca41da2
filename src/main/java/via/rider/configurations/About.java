package via.rider.configurations;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * About screen settings. Read from the platform configuration; Jackson sets the fields.
 */
public class About implements Serializable {

    /**
     * A missing key leaves the flag false.
     */
    @JsonProperty("show_refer_friends_in_toolbar")
    private boolean showReferFriendsInToolbar;

    public boolean showReferFriendsInToolbar() {
        return showReferFriendsInToolbar;
    }
}
