package via.rider.statemachine.events.toolbar;

import java.util.Arrays;
import java.util.List;

import via.rider.statemachine.states.BaseRiderTripState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * This event is emitted once we open payment method screen from Toolbar click
 */

public class OpeningPaymentMethodEvent extends Event {

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(BaseRiderTripState.class);
    }

    @Override
    public Class getPayloadClassType() {
        // A null payload class means this event carries no payload; it only signals that the
        // screen is being opened.
        return null;
    }
}
