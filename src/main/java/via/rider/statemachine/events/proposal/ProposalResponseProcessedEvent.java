/*
 * Declares the event carrying a RideProposalContainer once a proposal response is processed. Its
 * supported-state list names ProcessingProposalResponseState as the only class.
 */
package via.rider.statemachine.events.proposal;

import java.util.Arrays;
import java.util.List;

import via.rider.frontend.entity.ride.RideProposalContainer;
import via.rider.statemachine.states.proposal.ProcessingProposalResponseState;
import via.statemachine.Event;
import via.statemachine.State;

public class ProposalResponseProcessedEvent extends Event<RideProposalContainer> {

    @Override
    public Class getPayloadClassType() {
        return RideProposalContainer.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(ProcessingProposalResponseState.class);
    }
}
