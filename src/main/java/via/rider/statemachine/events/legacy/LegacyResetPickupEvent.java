/*
 * Declares a payload-free event whose supported-state list names only LegacyState.
 * getPayloadClassType returns null because no payload class is declared for it.
 */
package via.rider.statemachine.events.legacy;

import java.util.Arrays;
import java.util.List;

import via.rider.statemachine.states.LegacyState;
import via.statemachine.Event;
import via.statemachine.State;

public class LegacyResetPickupEvent extends Event {

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(LegacyState.class);
    }

    @Override
    public Class getPayloadClassType() {
        return null;
    }
}
