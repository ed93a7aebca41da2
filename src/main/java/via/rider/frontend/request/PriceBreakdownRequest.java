/*
 * Asks for the price breakdown of one proposal. It wraps the proposal id with identity, rider id
 * and client info in a ProposalIdRequest that getCall sends to getPriceBreakdown.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.api.ProposalIdRequest;
import via.rider.frontend.response.PriceBreakdownResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class PriceBreakdownRequest extends RiderBaseRequest<PriceBreakdownResponse, ProposalIdRequest> {

    public PriceBreakdownRequest(WhoAmI whoAmI,
                                  Long riderId,
                                  ClientInfo clientInfo,
                                  Long proposalId,
                                  ResponseListener<PriceBreakdownResponse> responseListener,
                                  ErrorListener errorListener) {
        // The proposal id is a boxed Long passed through as given. This class adds no check, so
        // the proposal that gets priced depends only on the caller's value.
        super(new ProposalIdRequest(whoAmI, riderId, clientInfo, proposalId), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<PriceBreakdownResponse> getCall() {
        return getViaApi().getPriceBreakdown(getRequestBody());
    }

}
