/*
 * Every expense-code state maps to View.VISIBLE, Android's constant 0, whatever the state
 * contains.
 */
package via.rider.viewmodel

import android.view.View
import app.viewmodel.BaseViewModel
import via.rider.statemachine.states.proposal.ProposalExpenseCodeState

/**
 * A mapper that always shows the layer.
 */
internal object ExpenseCodeZeroMapper : BaseViewModel.StateMapper<ProposalExpenseCodeState, Int> {

    override fun apply(state: ProposalExpenseCodeState): Int {
        return View.VISIBLE
    }
}
