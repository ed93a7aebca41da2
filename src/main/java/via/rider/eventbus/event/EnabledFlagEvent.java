package via.rider.eventbus.event;

/**
 * broadcasting an enabled flag to whoever needs to know if its enabled or not
 */
public class EnabledFlagEvent {
    /**
     * Carries one enabled flag, fixed at construction.
     */
    private boolean enabled;

    public EnabledFlagEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
