package via.rider.frontend.entity.location;

/**
 * A service polygon in which the rider picks the pickup or drop-off from a whitelist of points,
 * named by its label.
 */
public interface ManualSelectionPolygon {

    /**
     * The label names the polygon; the flag says whether riders choose from its whitelist.
     */
    String getLabel();

    boolean isManualWhitelistSelection();
}
