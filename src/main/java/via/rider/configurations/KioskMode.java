package via.rider.configurations;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Kiosk mode settings. Read from the platform configuration; Jackson sets the fields.
 */
public class KioskMode implements Serializable {

    /**
     * A missing key leaves kiosk mode off.
     */
    @JsonProperty("enabled")
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }
}
