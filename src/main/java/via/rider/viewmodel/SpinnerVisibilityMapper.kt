/*
 * Gives the spinner visibility for any proposal state, reading spinner mode only from states that
 * also implement the optional-spinner interface.
 */
package via.rider.viewmodel

import android.view.View
import app.viewmodel.BaseViewModel
import via.rider.statemachine.states.proposal.OptionalSpinnerStateInterface
import via.rider.statemachine.states.proposal.ProposalState

internal object SpinnerVisibilityMapper : BaseViewModel.StateMapper<ProposalState<*>, Int> {

    override fun apply(state: ProposalState<*>): Int {
        if (state is OptionalSpinnerStateInterface<*>) {
            val optionalSpinnerState = state as OptionalSpinnerStateInterface<*>
            return if (optionalSpinnerState.isSpinnerMode)
                View.VISIBLE
            else
                View.GONE
        }
        // Proposal states without that interface always show the spinner.
        return View.VISIBLE
    }
}
