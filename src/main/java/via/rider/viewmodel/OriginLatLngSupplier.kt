/*
 * Supplies the origin coordinates of the proposal request that the sender is handling. Each get
 * call reads them fresh from the sender's requesting state payload.
 */
package via.rider.viewmodel

import via.rider.frontend.entity.location.LatLng
import via.rider.infra.utils.Supplier
import via.rider.statemachine.payload.ProposalStatePayload

internal class OriginLatLngSupplier<T>(private val sender: SendProposalRequestHandler) : Supplier<LatLng?> {

    override fun get(): LatLng {
        val statePayload: ProposalStatePayload = sender.requestingProposalState.statePayload
        return statePayload.originLatLng
    }
}
