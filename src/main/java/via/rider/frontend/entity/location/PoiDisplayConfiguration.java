/*
 * Holds how one point of interest is displayed, read from JSON through the annotated constructor
 * and fixed afterwards. The flags are boxed Booleans; the colors and tap actions are plain strings
 * whose meaning is left to the code that reads them.
 */
package via.rider.frontend.entity.location;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * How a point of interest is shown: whether it is a favorite and on the map, whether its text is
 * drawn on the map, its colors and what tapping it does as pickup or drop-off.
 */
public class PoiDisplayConfiguration implements Serializable {

    /**
     * Boxed, so each flag has three states: true, false, or null when the key is absent. Unboxing
     * null, as in if (isFavorite()), throws NullPointerException.
     */
    private final Boolean favorite;
    private final Boolean onMap;
    private final Boolean displayTextOnMap;
    private final String primaryColor;
    private final String secondaryColor;
    /**
     * The action strings are stored as sent, with no check against any known set of values.
     */
    private final String actionOnDropoffTap;
    private final String actionOnPickupTap;

    @JsonCreator
    public PoiDisplayConfiguration(@JsonProperty("favorite") Boolean favorite,
                                   @JsonProperty("on_map") Boolean onMap,
                                   @JsonProperty("display_text_on_map") Boolean displayTextOnMap,
                                   @JsonProperty("primary_color") String primaryColor,
                                   @JsonProperty("secondary_color") String secondaryColor,
                                   @JsonProperty("action_on_dropoff_tap") String actionOnDropoffTap,
                                   @JsonProperty("action_on_pickup_tap") String actionOnPickupTap) {
        this.favorite = favorite;
        this.onMap = onMap;
        this.displayTextOnMap = displayTextOnMap;
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        this.actionOnDropoffTap = actionOnDropoffTap;
        this.actionOnPickupTap = actionOnPickupTap;
    }

    /**
     * The annotation maps this getter to "favorite" explicitly, rather than relying on name-based
     * detection of a Boolean-returning is-getter.
     */
    @JsonProperty("favorite")
    public Boolean isFavorite() {
        return favorite;
    }

    @JsonProperty("on_map")
    public Boolean isOnMap() {
        return onMap;
    }

    /**
     * This method is not named like a getter, so only this annotation ties it to
     * "display_text_on_map" when writing JSON.
     */
    @JsonProperty("display_text_on_map")
    public Boolean shouldDisplayTextOnMap() {
        return displayTextOnMap;
    }

    @JsonProperty("primary_color")
    public String getPrimaryColor() {
        return primaryColor;
    }

    @JsonProperty("secondary_color")
    public String getSecondaryColor() {
        return secondaryColor;
    }

    @JsonProperty("action_on_dropoff_tap")
    public String getActionOnDropoffTap() {
        return actionOnDropoffTap;
    }

    @JsonProperty("action_on_pickup_tap")
    public String getActionOnPickupTap() {
        return actionOnPickupTap;
    }
}
