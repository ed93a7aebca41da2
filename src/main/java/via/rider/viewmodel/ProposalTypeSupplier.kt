/*
 * Defers reading the proposal type string of a held container; the result may be null.
 */
package via.rider.viewmodel

import via.rider.frontend.entity.ride.RideProposalContainer
import via.rider.infra.utils.Supplier

internal class ProposalTypeSupplier<T>(private val currentProposal: RideProposalContainer) : Supplier<String?> {

    override fun get(): String? {
        return currentProposal.proposal.proposalType
    }
}
