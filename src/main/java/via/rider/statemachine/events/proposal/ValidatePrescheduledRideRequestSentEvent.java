package via.rider.statemachine.events.proposal;

import java.util.Arrays;
import java.util.List;

import via.rider.statemachine.states.proposal.preschedule.RequestingValidatePrescheduledRideState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * This event indicates the rider interaction when the validate prescheduled ride request was sent
 */
public class ValidatePrescheduledRideRequestSentEvent extends Event{

    /**
     * Supported only while the validate request state is current.
     */
    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(RequestingValidatePrescheduledRideState.class);
    }

    /**
     * Returns null because the event is raised with no payload.
     */
    @Override
    public Class getPayloadClassType() {
        return null;
    }
}
