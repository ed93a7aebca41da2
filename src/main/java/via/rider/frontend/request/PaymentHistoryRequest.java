/*
 * Fetches payment history for a rider. The constructor builds a SubscriptionEventsRequest from a
 * time value, a limit and the rider's identity, and getCall sends it to getPaymentHistory.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.api.SubscriptionEventsRequest;
import via.rider.frontend.response.PaymentHistoryResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class PaymentHistoryRequest extends RiderBaseRequest<PaymentHistoryResponse, SubscriptionEventsRequest> {
    public PaymentHistoryRequest(WhoAmI whoAmI, double timeInMillis, int limit, Long riderId, ClientInfo clientInfo, ResponseListener<PaymentHistoryResponse> responseListener, ErrorListener errorListener) {
        // The body constructor takes the arguments in a different order, with clientInfo before
        // timeInMillis and riderId last, so edits here must keep that mapping. timeInMillis is a
        // double.
        super(new SubscriptionEventsRequest(whoAmI, clientInfo, timeInMillis, limit, riderId), responseListener, errorListener);
    }

    @Override
    @NonNull
    protected Call<PaymentHistoryResponse> getCall() {
        return getViaApi().getPaymentHistory(getRequestBody());
    }
}
