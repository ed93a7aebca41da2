/*
 * A state machine event carrying an APIError. Its overrides list just the base State class as
 * supported and name the payload type.
 */
package via.rider.statemachine.events.proposal.error.actions;

import java.util.Arrays;
import java.util.List;
import via.rider.infra.frontend.error.APIError;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * Event carrying a APIError payload.
 */
public class AcceptProposalPaymentMethodNotSupportedErrorAnnouncementPositiveBtnEvent extends Event<APIError> {
    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(State.class);
    }

    /**
     * Matches the Event<APIError> type argument.
     */
    @Override
    public Class getPayloadClassType() {
        return APIError.class;
    }
}
