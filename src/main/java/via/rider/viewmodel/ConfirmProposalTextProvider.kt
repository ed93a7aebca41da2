/*
 * Maps any proposal state to the localized confirm_proposal string from the application's
 * resources. The state is ignored, so every state gets the same text, and callers share one
 * instance.
 */
package via.rider.viewmodel

import app.viewmodel.BaseViewModel
import hall.georgia.R
import via.rider.ViaRiderApplication
import via.rider.statemachine.states.proposal.ProposalState

internal class ConfirmProposalTextProvider : BaseViewModel.StateMapper<ProposalState<*>, String?> {
    override fun apply(s: ProposalState<*>): String? {
        return getConfirmProposalText(s)
    }

    private fun getConfirmProposalText(s: ProposalState<*>): String? {
        return ViaRiderApplication.getInstance().getLocalizedResources().getString(R.string.confirm_proposal)
    }

    companion object {
        val instance = ConfirmProposalTextProvider()
    }
}
