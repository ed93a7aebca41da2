package via.rider.statemachine.states.proposal.preschedule

import via.statemachine.StateInterface

/**
 * Marks the states that are a step of the prescheduling flow.
 */
interface IPrescheduleStepState<Payload> : StateInterface<Payload>
