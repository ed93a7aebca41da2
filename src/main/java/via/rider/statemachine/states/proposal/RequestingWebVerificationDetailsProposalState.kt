/*
 * Proposal state while web verification details are requested: the proposal timer is off, the map
 * marker progress animation shows, and the proposals progress container is INVISIBLE, so it keeps
 * its layout space.
 */
package via.rider.statemachine.states.proposal

import android.view.View

import via.rider.refactoring.components.ProposalViewNew
import via.rider.statemachine.payload.ProposalCpfVerificationStatePayload

class RequestingWebVerificationDetailsProposalState : ProposalState<ProposalCpfVerificationStatePayload>() {

    override fun getProposalTimerAction(): ProposalViewNew.ProposalTimerAction =
            ProposalViewNew.ProposalTimerAction.NONE

    override fun getMapMarkerProgressAnimationVisibility(): Int = View.VISIBLE

    override fun getProposalsProgressContainerVisibility(): Int = View.INVISIBLE
}
