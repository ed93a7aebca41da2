package via.rider.eventbus.event;

/**
 * The in-ride support button was clicked; passed straight to the same handler as
 * InRideSupportButtonClickEvent.
 */
public class InRideSupportButtonClickedEvent extends InRideSupportButtonClickEvent {
}
