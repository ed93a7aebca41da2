package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.api.ProposalRequest2;
import via.rider.frontend.response.CancelRideProposalResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Cancels a ride proposal and returns the results
 */
public class CancelRideProposalRequest extends RiderBaseRequest<CancelRideProposalResponse, ProposalRequest2> {
    /**
     * Class Constructor
     *
     * @param whoAmI           Authorization token
     * @param countryCarrierId Device country carrier
     * @param proposalId       Current proposal ID
     * @param clientInfo       Device's data
     * @param responseListener Response listener to do on success
     * @param errorListener    The error response
     */
    public CancelRideProposalRequest(WhoAmI whoAmI, Long countryCarrierId, Long proposalId, ClientInfo clientInfo, ResponseListener<CancelRideProposalResponse>
            responseListener, ErrorListener errorListener) {
        // ProposalRequest2 takes countryCarrierId before proposalId, matching this constructor.
        // Both are Long, so a swap would still compile but would send the wrong ids.
        super(new ProposalRequest2(whoAmI, countryCarrierId, proposalId, clientInfo), responseListener, errorListener);
    }


    @Override
    @NonNull
    protected Call<CancelRideProposalResponse> getCall() {
        // Sends the stored body to cancelRideProposal.
        return getViaApi().cancelRideProposal(getRequestBody());
    }
}
