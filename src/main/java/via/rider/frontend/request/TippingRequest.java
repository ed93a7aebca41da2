package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.payment.PaymentMethodNonce2;
import via.rider.frontend.request.api.PurchaseSelectionRequest;
import via.rider.frontend.response.TippingResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Tipping request sends details of tip details to our servers
 */
public class TippingRequest extends RiderBaseRequest<TippingResponse, PurchaseSelectionRequest>   {
    /**
     * Class Constructor
     *
     * @param whoAmI          Information about the user
     * @param riderId          User's rider ID
     * @param clientInfo      Platform details
     * @param responseListener Successful ResponseListener
     * @param errorListener   Error listener
     */


    public TippingRequest(WhoAmI whoAmI, Long riderId, ClientInfo clientInfo, Integer rideId, Integer tipAmount, PaymentMethodNonce2 paymentMethodNonce,
                          ResponseListener<TippingResponse> responseListener, ErrorListener errorListener) {
        // rideId and tipAmount are both Integer and go to the body in that order, after riderId
        // and before clientInfo. A swap would still compile but would send a ride id as a tip
        // amount.
        super(new PurchaseSelectionRequest(whoAmI, riderId, rideId, clientInfo, tipAmount, paymentMethodNonce), responseListener, errorListener);
    }

    @Override
    @NonNull
    protected Call<TippingResponse> getCall() {
        // Sends the tip body to getPostRideTipping.
        return getViaApi().getPostRideTipping(getRequestBody());
    }
}
