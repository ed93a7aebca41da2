/*
 * Handles a failed proposal request in two ways. An AuthError is dispatched to the view model as
 * an AuthErrorEvent, with the error as its payload. Any other error, including null, requests
 * proposals again with the sender's requesting state and the WhoAmI given at construction.
 */
package via.rider.viewmodel

import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.error.AuthError
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.statemachine.events.AuthErrorEvent

internal class ProposalErrorListener(
    private val sender: SendProposalRequestHandler,
    private val whoAmI: WhoAmI
) : ErrorListener {
    override fun onErrorResponse(e: APIError?) {
        if (e is AuthError) {
            ProposalViewModel.dispatchEventWithPayload(sender.viewModel, AuthErrorEvent::class.java, e)
        } else {
            ProposalViewModel.relayRequestProposals(sender.viewModel, whoAmI, sender.requestingProposalState)
        }
    }
}
