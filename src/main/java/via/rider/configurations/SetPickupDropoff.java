/*
 * Holds two pickup and dropoff behaviour flags and four icon names, set by Jackson from the keys
 * in the annotations.
 */
package via.rider.configurations;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Settings of choosing pickup and dropoff. Read from the platform configuration; Jackson sets the fields.
 */
public class SetPickupDropoff implements Serializable {

    /**
     * A key missing from the configuration leaves either flag false.
     */
    @JsonProperty("allow_pax_change_out_of_polygon")
    private boolean allowPaxChangeOutOfPolygon;

    @JsonProperty("auto_open_search_bar_for_do")
    private boolean autoOpenSearchBarForDo;

    /**
     * Icon names are kept as plain strings and stay null when their key is missing.
     */
    @JsonProperty("icon_name_set_pickup")
    private String iconNameSetPickup;

    @JsonProperty("icon_name_set_dropoff")
    private String iconNameSetDropoff;

    @JsonProperty("icon_name_reassigning")
    private String iconNameReassigning;

    @JsonProperty("icon_name_ooz")
    private String iconNameOOZ;

    public boolean allowPaxChangeOutOfPolygon() {
        return allowPaxChangeOutOfPolygon;
    }

    public boolean autoOpenSearchBarForDo() {
        return autoOpenSearchBarForDo;
    }

    public String getIconNameSetPickup() {
        return iconNameSetPickup;
    }

    public String getIconNameSetDropoff() {
        return iconNameSetDropoff;
    }

    public String getIconNameReassigning() {
        return iconNameReassigning;
    }

    public String getIconNameOOZ() {
        return iconNameOOZ;
    }
}
