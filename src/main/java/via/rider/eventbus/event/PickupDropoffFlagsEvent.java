package via.rider.eventbus.event;

/**
 * broadcasting an pickup dropoff enabled flags to whoever needs to know if its enabled or not
 */
public class PickupDropoffFlagsEvent {
    /**
     * The two flags are independent, so any combination of values is possible.
     */
    private boolean pickupEnabled;
    private boolean dropoffEnabled;

    /**
     * Pickup comes first in the arguments; swapping the two arguments compiles silently.
     */
    public PickupDropoffFlagsEvent(boolean pickupEnabled, boolean dropoffEnabled) {
        this.pickupEnabled = pickupEnabled;
        this.dropoffEnabled = dropoffEnabled;
    }

    public boolean isDropoffEnabled() {
        return dropoffEnabled;
    }

    public boolean isPickupEnabled() {
        return pickupEnabled;
    }
}
