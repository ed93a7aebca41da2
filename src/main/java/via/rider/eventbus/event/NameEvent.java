/*
 * Carries one name string, which getName returns exactly as it was passed in.
 */
package via.rider.eventbus.event;

public class NameEvent {
    private String name;

    public NameEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
