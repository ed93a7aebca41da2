package via.rider.statemachine.states.proposal.preschedule

import android.view.View

import via.rider.refactoring.components.ProposalViewNew
import via.rider.statemachine.payload.PrescheduleStatePayload
import via.rider.statemachine.states.proposal.OptionalSpinnerStateInterface

/**
 * We entered the prescheduling requesting immediate accept ride state.
 *
 * Extends [RequestingAcceptPrescheduleProposalState] without the spinner.
 */
open class RequestingImmediateAcceptPrescheduleProposalState : RequestingAcceptPrescheduleProposalState(),
        OptionalSpinnerStateInterface<PrescheduleStatePayload> {

    /**
     * Keeps the parent's stopped timer and hidden marker animation, and differs only by turning
     * the spinner off.
     */
    override fun getProposalTimerAction(): ProposalViewNew.ProposalTimerAction =
            ProposalViewNew.ProposalTimerAction.NONE


    /**
     * In immediate accept mode the spinner is not displayed.
     */
    override fun isSpinnerMode(): Boolean = false

    override fun getMapMarkerProgressAnimationVisibility(): Int = View.GONE
}
