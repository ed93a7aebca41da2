/*
 * Each pricing-breakdown state maps to View.VISIBLE, the Android constant 0, without the state
 * being read.
 */
package via.rider.viewmodel

import android.view.View
import app.viewmodel.BaseViewModel
import via.rider.statemachine.states.proposal.ProposalPricingBreakdownState

/**
 * A mapper that always shows the layer.
 */
internal object PricingBreakdownZeroMapper :
    BaseViewModel.StateMapper<ProposalPricingBreakdownState, Int> {

    override fun apply(state: ProposalPricingBreakdownState): Int {
        return View.VISIBLE
    }
}
