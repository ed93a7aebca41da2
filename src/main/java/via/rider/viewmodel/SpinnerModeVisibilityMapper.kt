/*
 * Turns an optional-spinner state into a visibility: VISIBLE in spinner mode, GONE otherwise.
 * Unlike SpinnerVisibilityMapper, it takes the interface directly, so there is no fallback case.
 */
package via.rider.viewmodel

import android.view.View
import app.viewmodel.BaseViewModel
import via.rider.statemachine.states.proposal.OptionalSpinnerStateInterface

internal object SpinnerModeVisibilityMapper :
    BaseViewModel.StateInterfaceMapper<OptionalSpinnerStateInterface<*>, Int> {

    override fun transform(castStateInterface: OptionalSpinnerStateInterface<*>): Int {
        return if (castStateInterface.isSpinnerMode)
            View.VISIBLE
        else
            View.GONE
    }
}
