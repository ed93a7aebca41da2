package via.rider.eventbus.event;

/**
 * Shows or hides the menu in the toolbar; read as an InitialStateEvent by the toolbar.
 */
public class ShowMenuInToolbarEvent extends InitialStateEvent {

    /**
     * Both flags pass unchanged to InitialStateEvent; this class adds nothing.
     */
    public ShowMenuInToolbarEvent(boolean initial, boolean enabled) {
        super(initial, enabled);
    }
}
