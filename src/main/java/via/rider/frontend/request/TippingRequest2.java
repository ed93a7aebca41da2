/*
 * Sends a tip percentage for a receipt. Identity, rider id, receipt id, client info and the
 * percentage form a PurchaseSelectionRequest, which getCall posts to getTipping.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.api.PurchaseSelectionRequest;
import via.rider.frontend.response.TippingResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class TippingRequest2 extends RiderBaseRequest<TippingResponse, PurchaseSelectionRequest> {

    public TippingRequest2(WhoAmI whoAmI,
                           Long riderID,
                           ClientInfo clientInfo,
                           Integer receiptId,
                           Integer percentage,
                           ResponseListener<TippingResponse> responseListener,
                           ErrorListener errorListener) {
        // The receipt id comes before client info in the body, and null fills the last argument,
        // which this constructor has no parameter for. receiptId and percentage are both Integer,
        // so swapping them would compile.
        super(new PurchaseSelectionRequest(whoAmI, riderID, receiptId, clientInfo, percentage, null), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<TippingResponse> getCall() {
        return getViaApi().getTipping(getRequestBody());
    }
}
