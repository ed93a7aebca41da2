package via.rider.statemachine.events.proposal;

import java.util.Arrays;
import java.util.List;

import via.rider.statemachine.states.proposal.ProposalExpiredState;
import via.statemachine.State;

/**
 * This event is triggered when a user presses the positive button on the
 * Proposal Expired popup
 */
public class ClickProposalExpiredPositiveButtonEvent extends OnProposalExpiredEvent {

    /**
     * Narrows the inherited ProposalState support to the expired popup state only; the payload
     * type is inherited from OnProposalExpiredEvent.
     */
    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(ProposalExpiredState.class);
    }
}
