/*
 * Turns a bottom-sheet error state into an Android visibility constant for the loading spinner.
 */
package via.rider.viewmodel

import android.view.View
import app.viewmodel.BaseViewModel
import via.rider.statemachine.states.proposal.OptionalSpinnerStateInterface
import via.rider.statemachine.states.proposal.error.GetProposalShowBottomSheetErrorState

/**
 * Hides the spinner when the state is an optional-spinner state outside spinner mode; otherwise
 * shows it.
 */
internal object BottomSheetErrorSpinnerVisibilityMapper :
    BaseViewModel.StateMapper<GetProposalShowBottomSheetErrorState, Int> {

    override fun apply(state: GetProposalShowBottomSheetErrorState): Int {
        // Only error states that also implement the optional-spinner interface can hide the
        // spinner; any other error state falls through to the final VISIBLE.
        if (state is OptionalSpinnerStateInterface<*>) {
            val optionalSpinnerState = state as OptionalSpinnerStateInterface<*>
            return if (optionalSpinnerState.isSpinnerMode)
                View.VISIBLE
            else
                View.GONE
        }
        return View.VISIBLE
    }
}
