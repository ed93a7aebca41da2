package via.rider.frontend.entity.location;

/**
 * Which end of a ride a manual-selection whitelist applies to.
 */
public enum ManualSelectionWhitelistType {
    /**
     * The type covers only these two ends; there is no value meaning both.
     */
    PICKUP,
    DROPOFF
}
