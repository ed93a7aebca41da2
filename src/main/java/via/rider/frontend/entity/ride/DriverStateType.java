package via.rider.frontend.entity.ride;

/**
 * The driver's state for a ride; names are as the server sends them.
 */
public enum DriverStateType {
    /**
     * Kept lowercase because parsing matches the exact constant name.
     */
    assigned,
    reassigning
}
