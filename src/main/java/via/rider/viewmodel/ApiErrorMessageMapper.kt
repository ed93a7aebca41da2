/*
 * Pulls the API error text out of a bottom-sheet error state for display.
 */
package via.rider.viewmodel

import app.viewmodel.BaseViewModel
import via.rider.statemachine.states.proposal.error.GetProposalShowBottomSheetErrorState

internal object ApiErrorMessageMapper :
    BaseViewModel.StateMapper<GetProposalShowBottomSheetErrorState, String> {

    override fun apply(castState: GetProposalShowBottomSheetErrorState): String {
        // A null message yields an empty string, never null.
        return castState.payload.apiError.message ?: ""
    }
}
