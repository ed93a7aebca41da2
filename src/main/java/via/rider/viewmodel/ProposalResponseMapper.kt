/*
 * Hands the whole proposal response from a processing-response state to bindings; it accepts only
 * that one state type, not any ProposalState.
 */
package via.rider.viewmodel

import app.viewmodel.BaseViewModel
import via.rider.frontend.response.ProposalResponse
import via.rider.statemachine.states.proposal.ProcessingProposalResponseState

internal object ProposalResponseMapper :
    BaseViewModel.StateMapper<ProcessingProposalResponseState, ProposalResponse> {

    override fun apply(castState: ProcessingProposalResponseState): ProposalResponse {
        return castState.payload.proposalResponse
    }
}
