/*
 * Returns the payload's selected proposal container as is; null means no selection, the same field
 * HasSelectedProposalMapper tests against null.
 */
package via.rider.viewmodel

import app.viewmodel.BaseViewModel
import via.rider.frontend.entity.ride.RideProposalContainer
import via.rider.statemachine.states.proposal.ProposalState

internal object SelectedProposalContainerMapper :
    BaseViewModel.StateMapper<ProposalState<*>, RideProposalContainer?> {

    override fun apply(castState: ProposalState<*>): RideProposalContainer? {
        return castState.payload.selectedProposalContainer
    }
}
