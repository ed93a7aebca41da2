package via.rider.eventbus.event;

/**
 * The address bar was used; the flag tells whether the map camera moves to the chosen place.
 */
public class AddressBarClickEvent {
    /**
     * Final: fixed when the event is made, never changed afterwards.
     */
    private final boolean moveCamera;

    public AddressBarClickEvent(boolean moveCamera) {
        this.moveCamera = moveCamera;
    }

    public boolean isMoveCamera() {
        return moveCamera;
    }
}
