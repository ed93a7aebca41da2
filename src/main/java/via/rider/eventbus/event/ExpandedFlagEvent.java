/*
 * Carries one expanded flag; the field is package-private, so code in the same package can read it
 * directly.
 */
package via.rider.eventbus.event;

public class ExpandedFlagEvent {
    boolean expanded;

    public ExpandedFlagEvent(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isExpanded() {
        return expanded;
    }
}
