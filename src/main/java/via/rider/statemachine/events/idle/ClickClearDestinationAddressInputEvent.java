package via.rider.statemachine.events.idle;

import via.statemachine.Event;

/**
 * Event carrying a String payload.
 */
public class ClickClearDestinationAddressInputEvent extends Event<String> {
    @Override
    public Class getPayloadClassType() {
        return String.class;
    }
}
