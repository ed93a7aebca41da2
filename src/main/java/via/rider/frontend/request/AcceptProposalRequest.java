/*
 * Accepts a ride proposal. The constructor packs the rider, city, proposal id, supplier, client
 * info, payment nonce, seat type and swoosh value into one ProposalRequest body. getCall passes
 * that body to the acceptProposal endpoint, and the outcome goes to the given listeners.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.payment.PaymentMethodNonce2;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.request.api.ProposalRequest;
import via.rider.frontend.response.AcceptProposalResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class AcceptProposalRequest extends RiderBaseRequest<AcceptProposalResponse, ProposalRequest> {

    public AcceptProposalRequest(WhoAmI who, Long cityId, Long proposalId, RideSupplier rideSupplier, ClientInfo clientInfo,
                                 PaymentMethodNonce2 paymentMethodNonce, String seatTypeId, String swoosh, ResponseListener<AcceptProposalResponse> listener, ErrorListener errorListener) {
        // The arguments are passed to ProposalRequest in the order they arrive, and none are
        // checked here.
        super(new ProposalRequest(who, cityId, proposalId, rideSupplier, clientInfo, paymentMethodNonce, seatTypeId, swoosh), listener, errorListener);
    }

    @NonNull
    @Override
    protected retrofit2.Call<AcceptProposalResponse> getCall() {
        // This only builds the Retrofit call from the body stored by the superclass constructor;
        // nothing is sent in this method.
        return getViaApi().acceptProposal(getRequestBody());
    }

}
