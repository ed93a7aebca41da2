/*
 * On any response, whatever its value, requests proposals again. It uses the sender's current
 * requesting state and the WhoAmI given at construction.
 */
package via.rider.viewmodel

import via.rider.frontend.entity.auth.WhoAmI
import via.rider.infra.frontend.listeners.ResponseListener

internal class ProposalRetryListener<T>(
    private val sender: SendProposalRequestHandler,
    private val whoAmI: WhoAmI
) : ResponseListener<T> {
    override fun onResponse(response: T) {
        ProposalViewModel.relayRequestProposals(sender.viewModel, whoAmI, sender.requestingProposalState)
    }
}
