/*
 * Carries two flags, initial and enabled, fixed at construction.
 */
package via.rider.eventbus.event;

public class InitialStateEvent {
    boolean initial = false;
    private boolean enabled;

    /**
     * The no-argument form leaves both flags false, the same result as passing false and false to
     * the two-argument constructor.
     */
    public InitialStateEvent() {
    }

    public boolean isInitial() {
        return initial;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public InitialStateEvent(boolean initial, boolean enabled) {
        this.initial = initial;
        this.enabled = enabled;
    }
}
