package via.rider.statemachine.states.proposal.preschedule

import via.rider.statemachine.payload.RequestingTimeslotsStatePayload

/**
 * Requests the time slots of the prescheduled ride.
 */
open class RequestingTimeslotsState : PrescheduleState<RequestingTimeslotsStatePayload>()
