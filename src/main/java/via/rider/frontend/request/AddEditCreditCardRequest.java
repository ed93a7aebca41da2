/*
 * Sends payment-method data for a card to the addCreditCard endpoint. The constructor packs the
 * rider, city, client info, payment data and amount into a PaymentMethodInitRequest body, and
 * getCall builds the Retrofit call from that body.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.request.api.PaymentMethodInitRequest;
import via.rider.frontend.response.AddEditCreditCardResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class AddEditCreditCardRequest extends RiderBaseRequest<AddEditCreditCardResponse, PaymentMethodInitRequest> {

    public AddEditCreditCardRequest(WhoAmI who, Long cityId, ClientInfo clientInfo, PaymentMethodForInit paymentMethodData, Long amount,
                                    ResponseListener<AddEditCreditCardResponse> listener, ErrorListener errorListener) {
        // The amount is a boxed Long passed on unchanged, so null is accepted here.
        super(new PaymentMethodInitRequest(who, cityId, clientInfo, paymentMethodData, amount), listener, errorListener);
    }

    @Override
    protected @NonNull
    retrofit2.Call<AddEditCreditCardResponse> getCall() {
        // The same addCreditCard endpoint is called whatever the payment data holds.
        return getViaApi().addCreditCard(getRequestBody());
    }
}
