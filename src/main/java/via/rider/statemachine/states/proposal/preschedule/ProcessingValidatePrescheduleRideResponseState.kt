package via.rider.statemachine.states.proposal.preschedule

import via.rider.statemachine.payload.ProcessingValidatePrescheduleRideResponseStatePayload

/**
 * Processes the response of validating the prescheduled ride.
 */
open class ProcessingValidatePrescheduleRideResponseState<Payload : ProcessingValidatePrescheduleRideResponseStatePayload> :
    PrescheduleState<Payload>()
