/*
 * Declares the event sent once the validate-prescheduled-ride response has been processed, with a
 * RideProposalContainer as its payload type.
 */
package via.rider.statemachine.events.proposal.preschedule;

import java.util.Arrays;
import java.util.List;

import via.rider.frontend.entity.ride.RideProposalContainer;
import via.rider.statemachine.states.proposal.preschedule.ProcessingValidatePrescheduleRideResponseState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * This Event is emitted once the response of validating the prescheduled ride has been processed
 */

public class ValidatePrescheduledRideResponseProcessedEvent extends Event<RideProposalContainer> {

    @Override
    public Class getPayloadClassType() {
        return RideProposalContainer.class;
    }

    @Override
    public boolean isPayloadRequired() {
        // Returning false declares the RideProposalContainer payload optional for this event.
        return false;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // ProcessingValidatePrescheduleRideResponseState is the only state listed for this event.
        return Arrays.asList(ProcessingValidatePrescheduleRideResponseState.class);
    }
}
