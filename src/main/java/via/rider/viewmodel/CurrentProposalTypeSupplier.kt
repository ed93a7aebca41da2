/*
 * Returns the wrapped container's proposal type, read from the container each time get is called.
 */
package via.rider.viewmodel

import via.rider.frontend.entity.ride.RideProposalContainer
import via.rider.infra.utils.Supplier

internal class CurrentProposalTypeSupplier(private val proposalContainer: RideProposalContainer) : Supplier<String?> {
    override fun get(): String? {
        return proposalContainer.proposal.proposalType
    }
}
