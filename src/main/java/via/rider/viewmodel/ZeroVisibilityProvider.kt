/*
 * Returns 0, the value of View.VISIBLE, for any proposal state; the set-time button visibility
 * uses it.
 */
package via.rider.viewmodel

import app.viewmodel.BaseViewModel
import via.rider.statemachine.states.proposal.ProposalState

internal class ZeroVisibilityProvider : BaseViewModel.StateMapper<ProposalState<*>, Int> {
    override fun apply(s: ProposalState<*>): Int {
        return 0
    }

    companion object {
        val instance = ZeroVisibilityProvider()
    }
}
