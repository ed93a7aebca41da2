package via.rider.statemachine.events.proposal;

import via.rider.frontend.response.ProposalResponse;
import via.statemachine.Event;

/**
 * Event carrying a ProposalResponse payload.
 */
public class GetProposalResponseEvent extends Event<ProposalResponse> {
    @Override
    public Class getPayloadClassType() {
        return ProposalResponse.class;
    }
}
