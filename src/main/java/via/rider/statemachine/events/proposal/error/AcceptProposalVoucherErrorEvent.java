/*
 * Declares an event with an Exception payload whose only listed supported state is the base State
 * class.
 */
package via.rider.statemachine.events.proposal.error;

import java.util.Arrays;
import java.util.List;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * Event carrying a Exception payload.
 */
public class AcceptProposalVoucherErrorEvent extends Event<Exception> {
    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(State.class);
    }

    @Override
    public Class getPayloadClassType() {
        // Exception.class is declared, so the payload may be any Exception subtype.
        return Exception.class;
    }
}
