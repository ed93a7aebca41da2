/*
 * Declares a payload-free event for a click on the payment method shortcut, supported from
 * BaseRiderTripState.
 */
package via.rider.statemachine.events.toolbar;

import java.util.Arrays;
import java.util.List;

import via.rider.statemachine.states.BaseRiderTripState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * This event is emitted when payment method shortcut was clicked
 */

public class PaymentMethodClickedEvent extends Event {

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(BaseRiderTripState.class);
    }

    @Override
    public Class getPayloadClassType() {
        // No payload class is declared, matching the raw Event superclass with no type argument.
        return null;
    }
}
