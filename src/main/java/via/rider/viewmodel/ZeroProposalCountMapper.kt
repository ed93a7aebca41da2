/*
 * Gives zero as the proposal count for every proposal state, ignoring its contents.
 */
package via.rider.viewmodel

import app.viewmodel.BaseViewModel.StateMapper
import via.rider.statemachine.states.proposal.ProposalState

internal object ZeroProposalCountMapper : StateMapper<ProposalState<*>, Int> {

    override fun apply(state: ProposalState<*>): Int = 0
}
