/*
 * Supplies a constant true for every proposal state, so a binding that uses this mapper never
 * depends on the payload.
 */
package via.rider.viewmodel

import app.viewmodel.BaseViewModel
import via.rider.statemachine.states.proposal.ProposalState

internal object AlwaysTrueProposalMapper : BaseViewModel.StateMapper<ProposalState<*>, Boolean> {

    /**
     * Always returns true, whatever the [ProposalState] holds.
     */
    override fun apply(state: ProposalState<*>): Boolean {
        return true
    }
}
