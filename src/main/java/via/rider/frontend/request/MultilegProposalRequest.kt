/*
 * Wraps a proposal-status body in a request whose call fetches a multileg route response. Results
 * go to the optional listeners handed to RiderBaseRequest.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.api.ProposalStatusRequest
import via.rider.frontend.response.MultilegProposalResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * rideStatus comes after the defaulted listeners, so a caller that skips the listeners must pass
 * rideStatus by name.
 */
class MultilegProposalRequest(whoAmI: WhoAmI?, cityId: Long?, clientDetails: ClientInfo?, proposalId: String?,
                              responseListener: ResponseListener<MultilegProposalResponse>? = null, errorListener: ErrorListener? = null, rideStatus: String?)
    : RiderBaseRequest<MultilegProposalResponse, ProposalStatusRequest>(
        ProposalStatusRequest(
                whoAmI,
                cityId,
                clientDetails,
                proposalId,
                rideStatus
        ),
        responseListener,
        errorListener
) {

    /**
     * Sends the body built in the constructor, reached through the inherited requestBody.
     */
    override fun getCall(): Call<MultilegProposalResponse> = viaApi.getMultilegRoute(requestBody)
}
