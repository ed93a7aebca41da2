package via.rider.statemachine.events.proposal.error.actions;

import via.rider.infra.frontend.error.APIError;
import via.statemachine.Event;

/**
 * Event carrying a APIError payload.
 */
public class AcceptProposalRiderMissingCPFErrorPositiveBtnEvent extends Event<APIError> {
    @Override
    public Class getPayloadClassType() {
        return APIError.class;
    }
}
