/*
 * Reads the selected proposal's time to expiry from the given state when get is called, not when
 * the supplier is built.
 */
package via.rider.viewmodel

import via.rider.statemachine.states.proposal.ProposalState
import via.rider.infra.utils.Supplier

internal class TimeToExpirySupplier<T>(private val state: ProposalState<*>) : Supplier<Double> {

    override fun get(): Double {
        return state.payload.selectedProposalContainer.proposal.timeToExpiry
    }
}
