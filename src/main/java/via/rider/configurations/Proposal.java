package via.rider.configurations;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Proposal screen settings: icons of the pickup and dropoff details. Read from the platform configuration; Jackson sets the fields.
 */
public class Proposal implements Serializable {

    /**
     * The icon names stay null when their keys are missing from the configuration.
     */
    @JsonProperty("icon_name_pickup_details")
    private String iconNamePickupDetails;

    @JsonProperty("icon_name_dropoff_details")
    private String iconNameDropoffDetails;

    public String getIconNamePickupDetails() {
        return iconNamePickupDetails;
    }

    public String getIconNameDropoffDetails() {
        return iconNameDropoffDetails;
    }
}
