/*
 * Returns the wrapped container's proposal id, read from the container on each get call.
 */
package via.rider.viewmodel

import via.rider.frontend.entity.ride.RideProposalContainer
import via.rider.infra.utils.Supplier

internal class CurrentProposalIdSupplier(private val proposalContainer: RideProposalContainer) : Supplier<Long?> {
    override fun get(): Long? {
        return proposalContainer.proposal.proposalId
    }
}
