/*
 * Creates a payment session from a PaymentClientDataRequest built by the caller and passes it to
 * createPaymentSession unchanged.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.request.api.PaymentClientDataRequest;
import via.rider.frontend.response.PaymentSessionResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class CreatePaymentSessionRequest extends RiderBaseRequest<PaymentSessionResponse, PaymentClientDataRequest> {
    public CreatePaymentSessionRequest(PaymentClientDataRequest paymentClientDataRequest,
                                       ResponseListener<PaymentSessionResponse> responseListener, ErrorListener errorListener) {
        // No fields are added or checked here; whatever the caller filled in is the whole body.
        super(paymentClientDataRequest, responseListener, errorListener);
    }

    @Override
    @NonNull
    protected Call<PaymentSessionResponse> getCall() {
        // Only builds the Retrofit Call; it does not send it.
        return getViaApi().createPaymentSession(getRequestBody());
    }
}
