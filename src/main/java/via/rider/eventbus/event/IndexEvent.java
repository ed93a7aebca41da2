/*
 * Carries one final int index; any value is accepted, including negative ones.
 */
package via.rider.eventbus.event;

public class IndexEvent {
    private final int index;

    public IndexEvent(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
