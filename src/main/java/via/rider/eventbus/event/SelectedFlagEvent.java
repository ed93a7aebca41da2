package via.rider.eventbus.event;

/**
 * broadcasting a selected flag to whoever needs to know if its selected or not
 */
public class SelectedFlagEvent {
    /**
     * Carries one selected flag, fixed at construction.
     */
    private boolean selected;

    public SelectedFlagEvent(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
}
