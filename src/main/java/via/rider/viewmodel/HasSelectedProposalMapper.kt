/*
 * Reports whether the proposal payload has a selected proposal container.
 */
package via.rider.viewmodel

import app.viewmodel.BaseViewModel
import via.rider.statemachine.states.proposal.ProposalState

internal object HasSelectedProposalMapper : BaseViewModel.StateMapper<ProposalState<*>, Boolean> {

    override fun apply(castState: ProposalState<*>): Boolean {
        // True for any non-null selection; no other field is checked.
        return castState.payload.selectedProposalContainer != null
    }
}
