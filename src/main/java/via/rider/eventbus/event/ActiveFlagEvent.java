package via.rider.eventbus.event;

/**
 * broadcasting an active flag to whoever needs to know if an object is active or not
 */
public class ActiveFlagEvent {
    /**
     * Final, so the flag cannot change after the event is built.
     */
    private final boolean active;

    public ActiveFlagEvent(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }
}
