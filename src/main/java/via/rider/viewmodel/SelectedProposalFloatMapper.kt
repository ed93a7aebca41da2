/*
 * Turns the selection into an alpha: full when a proposal is selected, low otherwise.
 */
package via.rider.viewmodel

import app.viewmodel.BaseViewModel
import via.rider.RiderConsts
import via.rider.statemachine.states.proposal.ProposalState

internal object SelectedProposalFloatMapper : BaseViewModel.StateMapper<ProposalState<*>, Float> {

    override fun apply(castState: ProposalState<*>): Float {
        val selectedProposalContainer = castState.payload.selectedProposalContainer
        // Only the null check matters; which proposal is selected never changes the alpha.
        return if (selectedProposalContainer != null)
            RiderConsts.fullAlpha
        else
            RiderConsts.lowAlpha
    }
}
