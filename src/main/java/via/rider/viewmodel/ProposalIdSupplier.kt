/*
 * Defers reading the proposal id of a held proposal container until get() is called.
 */
package via.rider.viewmodel

import via.rider.frontend.entity.ride.RideProposalContainer
import via.rider.infra.utils.Supplier

internal class ProposalIdSupplier<T>(private val currentProposal: RideProposalContainer) : Supplier<Long> {

    override fun get(): Long {
        return currentProposal.proposal.proposalId
    }
}
