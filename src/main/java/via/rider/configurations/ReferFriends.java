package via.rider.configurations;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Refer-a-friend settings. Read from the platform configuration; Jackson sets the fields.
 */
public class ReferFriends implements Serializable {

    /**
     * Null when the key is missing.
     */
    @JsonProperty("toolbar_icon_name")
    private String toolbarIconName;

    public String getToolbarIconName() {
        return toolbarIconName;
    }
}
