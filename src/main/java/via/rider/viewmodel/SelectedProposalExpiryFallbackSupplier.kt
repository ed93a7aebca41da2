/*
 * Supplies the time to expiry of the proposal in the held state's selected proposal container,
 * read again on every get call.
 */
package via.rider.viewmodel

import via.rider.statemachine.states.proposal.ProposalState
import via.rider.infra.utils.Supplier

internal class SelectedProposalExpiryFallbackSupplier(private val state: ProposalState<*>) : Supplier<Double> {

    override fun get(): Double? {
        return state.payload.selectedProposalContainer.proposal.timeToExpiry
    }
}
