/*
 * While a prescheduled proposal is being accepted, the proposal timer is off, the map marker
 * progress animation is GONE and spinner mode is on.
 */
package via.rider.statemachine.states.proposal.preschedule

import android.view.View

import via.rider.refactoring.components.ProposalViewNew
import via.rider.statemachine.payload.PrescheduleStatePayload
import via.rider.statemachine.states.proposal.OptionalSpinnerStateInterface

/**
 * We entered the prescheduling requesting accept ride state.
 * The spinner mode is on.
 */
open class RequestingAcceptPrescheduleProposalState : PrescheduleState<PrescheduleStatePayload>(),
    OptionalSpinnerStateInterface<PrescheduleStatePayload> {
    override fun getProposalTimerAction(): ProposalViewNew.ProposalTimerAction =
        ProposalViewNew.ProposalTimerAction.NONE

    override fun getMapMarkerProgressAnimationVisibility(): Int = View.GONE

    /**
     * INVISIBLE hides this state's view but keeps its layout space.
     */
    override fun getVisibility(): Int = View.INVISIBLE

    /**
     * RequestingImmediateAcceptPrescheduleProposalState inherits the other getters from here but
     * returns false.
     */
    override fun isSpinnerMode(): Boolean = true
}
