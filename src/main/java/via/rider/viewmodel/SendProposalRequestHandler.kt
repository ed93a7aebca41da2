package via.rider.viewmodel

import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.location.LatLng
import via.rider.frontend.response.GetCityResponse
import via.rider.infra.utils.ObjectUtils
import via.rider.statemachine.states.proposal.preschedule.RequestingProposalState

/**
 * Invoked with the caller's WhoAmI, and passes it unchanged to whichever branch runs.
 */
internal class SendProposalRequestHandler(
    val viewModel: ProposalViewModel,
    val requestingProposalState: RequestingProposalState<*>
) : (WhoAmI) -> Unit {

    override fun invoke(whoAmI: WhoAmI) {
        // A failure reading the origin is turned into null, so it takes the relay path instead of
        // throwing.
        val origin: LatLng? = ObjectUtils.resolveOrNull(OriginLatLngSupplier<Any>(this))
        if (origin != null) {
            // With a known origin, the city is resolved first; success requests proposals, and so
            // does any failure but an auth error.
            viewModel.fetchCity(
                origin,
                ProposalRetryListener<GetCityResponse>(this, whoAmI),
                ProposalErrorListener(this, whoAmI),
                false
            )
        } else {
            // Without an origin, no city lookup is attempted and the request is relayed as is.
            ProposalViewModel.relayRequestProposals(viewModel, whoAmI, requestingProposalState)
        }
    }
}
