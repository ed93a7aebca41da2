package via.rider.statemachine.events.idle;

import via.statemachine.Event;

/**
 * Event carrying a Integer payload.
 */
public class PickupDropoffBottomStateChangedEvent extends Event<Integer> {
    @Override
    public Class getPayloadClassType() {
        return Integer.class;
    }
}
