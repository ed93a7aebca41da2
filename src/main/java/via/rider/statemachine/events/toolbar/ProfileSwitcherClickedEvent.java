/*
 * Declares a payload-free event for a click on any profile shortcut, supported from
 * BaseRiderTripState.
 */
package via.rider.statemachine.events.toolbar;

import java.util.Arrays;
import java.util.List;

import via.rider.statemachine.states.BaseRiderTripState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * This event is emitted when any profile shortcut was clicked
 */

public class ProfileSwitcherClickedEvent extends Event {

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(BaseRiderTripState.class);
    }

    @Override
    public Class getPayloadClassType() {
        // Null means no payload class is declared, and the superclass is the raw Event type.
        return null;
    }
}
