package via.rider.statemachine.events.idle;

/**
 * A click on the destination bubble; it is handled as a click on the destination address view.
 */
public class ClickDestinationAddressBubbleViewEvent extends ClickDestinationAddressViewEvent {
}
