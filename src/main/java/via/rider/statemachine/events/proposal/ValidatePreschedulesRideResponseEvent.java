/*
 * Declares the event carrying a ValidatePrescheduledRideResponse. It supports only
 * RequestingValidatePrescheduledRideState, the same state ValidatePrescheduledRideRequestSentEvent
 * lists.
 */
package via.rider.statemachine.events.proposal;

import java.util.Arrays;
import java.util.List;

import via.rider.frontend.response.ValidatePrescheduledRideResponse;
import via.rider.statemachine.states.proposal.preschedule.RequestingValidatePrescheduledRideState;
import via.statemachine.Event;
import via.statemachine.State;

public class ValidatePreschedulesRideResponseEvent extends Event<ValidatePrescheduledRideResponse> {

    @Override
    public Class getPayloadClassType() {
        return ValidatePrescheduledRideResponse.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(RequestingValidatePrescheduledRideState.class);
    }
    
    /**
     * Returns true so the response payload is declared mandatory, as
     * ClickConfirmProposalButtonEvent also does.
     */
    @Override
    public boolean isPayloadRequired() {
        return true;
    }
}
