/*
 * Binds a bottom-sheet error layer to a fixed visibility; View.VISIBLE is the Android constant 0,
 * so every state maps to 0.
 */
package via.rider.viewmodel

import android.view.View
import app.viewmodel.BaseViewModel
import via.rider.statemachine.states.proposal.error.GetProposalShowBottomSheetErrorState

/**
 * A mapper that always shows the layer.
 */
internal object BottomSheetErrorStateZeroMapper :
    BaseViewModel.StateMapper<GetProposalShowBottomSheetErrorState, Int> {

    override fun apply(state: GetProposalShowBottomSheetErrorState): Int {
        return View.VISIBLE
    }
}
