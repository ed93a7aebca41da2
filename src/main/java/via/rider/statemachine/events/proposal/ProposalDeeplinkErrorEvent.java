/*
 * Defines an event whose payload is a Throwable, listing only the base State class as a supported
 * state.
 */
package via.rider.statemachine.events.proposal;

import java.util.Arrays;
import java.util.List;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * Event carrying a Throwable payload.
 */
public class ProposalDeeplinkErrorEvent extends Event<Throwable> {
    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(State.class);
    }

    @Override
    public Class getPayloadClassType() {
        // Throwable.class covers the payload, which may be any Throwable subtype, including errors
        // as well as exceptions.
        return Throwable.class;
    }
}
