/*
 * Defines an event whose payload is a ProposalResponse and whose only listed supported current
 * state is the base State class.
 */
package via.rider.statemachine.events.proposal;

import java.util.Arrays;
import java.util.List;
import via.rider.frontend.response.ProposalResponse;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * Event carrying a ProposalResponse payload.
 */
public class GetProposalResponseEvent extends Event<ProposalResponse> {
    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // Arrays.asList returns a fixed-size list holding State.class alone.
        return Arrays.asList(State.class);
    }

    @Override
    public Class getPayloadClassType() {
        // Supplies the ProposalResponse class at run time, because erasure removes the type
        // argument.
        return ProposalResponse.class;
    }
}
