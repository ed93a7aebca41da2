/*
 * Maps any proposal state to a proposal count of zero, without reading the state at all.
 */
package via.rider.viewmodel

import app.viewmodel.BaseViewModel.StateMapper
import via.rider.statemachine.states.proposal.ProposalState

internal object ValidatedZeroProposalCountMapper : StateMapper<ProposalState<*>, Int> {

    override fun apply(state: ProposalState<*>): Int = 0
}
