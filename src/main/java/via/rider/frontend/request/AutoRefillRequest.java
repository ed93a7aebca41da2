/*
 * Sends the rider's auto-refill setting for one payment method to the server. The constructor
 * packs identity, the payment method id, the on/off flag, client info and a payment nonce into the
 * API body. getCall later turns that body into a Retrofit call to setAutoRefill.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.payment.PaymentMethodNonce2;
import via.rider.frontend.response.SetAutoRefillResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class AutoRefillRequest extends RiderBaseRequest<SetAutoRefillResponse, via.rider.frontend.request.api.AutoRefillRequest> {

    public AutoRefillRequest(WhoAmI whoAmI,
                             Long paymentMethodId,
                             Boolean enabled,
                             ClientInfo clientInfo,
                             PaymentMethodNonce2 nonce,
                             ResponseListener<SetAutoRefillResponse> responseListener,
                             ErrorListener errorListener) {
        // Arguments reach the API body in the same order this constructor lists them. The
        // listeners go only to the superclass.
        super(new via.rider.frontend.request.api.AutoRefillRequest(whoAmI, paymentMethodId, enabled, clientInfo, nonce), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<SetAutoRefillResponse> getCall() {
        // Retrofit only builds the call object here; nothing is sent until the call is executed or
        // enqueued.
        return getViaApi().setAutoRefill(getRequestBody());
    }
}
