/*
 * Maps every immediate-accept preschedule request state to View.VISIBLE (Android's 0), so the
 * layer shows throughout that request whatever the state holds.
 */
package via.rider.viewmodel

import android.view.View
import app.viewmodel.BaseViewModel
import via.rider.statemachine.states.proposal.preschedule.RequestingImmediateAcceptPrescheduleProposalState

/**
 * A mapper that always shows the layer.
 */
internal object ImmediateAcceptZeroMapper :
    BaseViewModel.StateMapper<RequestingImmediateAcceptPrescheduleProposalState, Int> {

    override fun apply(state: RequestingImmediateAcceptPrescheduleProposalState): Int {
        return View.VISIBLE
    }
}
