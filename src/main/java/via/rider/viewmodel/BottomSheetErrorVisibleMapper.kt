/*
 * Maps every bottom-sheet error state to View.VISIBLE without reading it, giving the same result
 * as BottomSheetErrorStateZeroMapper.
 */
package via.rider.viewmodel

import android.view.View
import app.viewmodel.BaseViewModel
import via.rider.statemachine.states.proposal.error.GetProposalShowBottomSheetErrorState

/**
 * Always keeps the bottom sheet error visible.
 */
internal object BottomSheetErrorVisibleMapper :
    BaseViewModel.StateMapper<GetProposalShowBottomSheetErrorState, Int> {

    override fun apply(state: GetProposalShowBottomSheetErrorState): Int {
        return View.VISIBLE
    }
}
