/*
 * Maps every proposal state to View.VISIBLE, Android's constant 0, without reading the state.
 */
package via.rider.viewmodel

import android.view.View
import app.viewmodel.BaseViewModel
import via.rider.statemachine.states.proposal.ProposalState

internal object ProposalZeroVisibilityMapper :
    BaseViewModel.StateMapper<ProposalState<*>, Int> {

    override fun apply(castState: ProposalState<*>): Int {
        return View.VISIBLE
    }
}
