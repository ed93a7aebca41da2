/*
 * Chooses the help-and-support visibility from the proposal payload.
 */
package via.rider.viewmodel

import android.view.View
import app.viewmodel.BaseViewModel
import via.rider.statemachine.states.proposal.ProposalState

internal object HelpSupportVisibilityMapper :
    BaseViewModel.StateMapper<ProposalState<*>, Int> {

    override fun apply(castState: ProposalState<*>): Int {
        // True forces GONE; any other value returns the state's own visibility, so this flag can
        // only hide.
        return when (castState.payload.corePayload.isHelpSupportActionsVisible) {
            true -> View.GONE
            else -> castState.visibility
        }
    }
}
