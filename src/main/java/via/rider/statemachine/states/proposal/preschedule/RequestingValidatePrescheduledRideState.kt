/*
 * While the prescheduled ride is being validated, the state asks for the proposal timer to stop
 * and turns spinner mode on; the progress views keep PrescheduleState's GONE defaults.
 */
package via.rider.statemachine.states.proposal.preschedule

import via.rider.refactoring.components.ProposalViewNew
import via.rider.statemachine.payload.RequestingValidatePrescheduledRideStatePayload
import via.rider.statemachine.states.proposal.OptionalSpinnerStateInterface

/**
 * Requesting validation of the prescheduled ride; the proposal timer is stopped meanwhile.
 */
open class RequestingValidatePrescheduledRideState :
    PrescheduleState<RequestingValidatePrescheduledRideStatePayload>(),
    OptionalSpinnerStateInterface<RequestingValidatePrescheduledRideStatePayload> {
    /**
     * Among these preschedule states, this is the only one returning STOP; the rest return NONE or
     * START.
     */
    override fun getProposalTimerAction(): ProposalViewNew.ProposalTimerAction =
        ProposalViewNew.ProposalTimerAction.STOP

    override fun isSpinnerMode(): Boolean = true
}
