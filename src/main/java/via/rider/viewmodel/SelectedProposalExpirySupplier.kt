/*
 * Supplies the selected proposal's time to expiry, reading it from the held state's payload each
 * time get is called.
 */
package via.rider.viewmodel

import via.rider.statemachine.states.proposal.ProposalState
import via.rider.infra.utils.Supplier

internal class SelectedProposalExpirySupplier(private val state: ProposalState<*>) : Supplier<Double> {

    override fun get(): Double? {
        return state.payload.selectedProposalContainer.proposal.timeToExpiry
    }
}
