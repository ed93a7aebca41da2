/*
 * Defines an event whose payload is a Boolean, with the base State class as its only listed
 * supported state.
 */
package via.rider.statemachine.events.proposal;

import java.util.Arrays;
import java.util.List;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * Event carrying a Boolean payload.
 */
public class OnMultiLegRequestProposalEvent extends Event<Boolean> {
    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(State.class);
    }

    @Override
    public Class getPayloadClassType() {
        // The boxed Boolean type is used, because generic arguments cannot be primitive boolean.
        return Boolean.class;
    }
}
