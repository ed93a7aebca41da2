package via.rider.eventbus.event;

/**
 * broadcasting a visibility property to whoever needs to know if its visible or not
 */
public class VisibilityEvent {
    /**
     * Package-private, so code in this package can change it after construction.
     */
    boolean visible;

    public VisibilityEvent(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

}
