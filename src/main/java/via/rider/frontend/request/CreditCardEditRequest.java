/*
 * Sends new details for the payment method with the given id. The constructor combines identity,
 * rider id, client info, that id and the new details into a SetPaymentMethodRequest. getCall sends
 * that body to the editCreditCard endpoint.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.request.api.SetPaymentMethodRequest;
import via.rider.frontend.response.AddEditCreditCardResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class CreditCardEditRequest extends RiderBaseRequest<AddEditCreditCardResponse, SetPaymentMethodRequest> {

    public CreditCardEditRequest(WhoAmI whoAmI,
                                 Long riderId,
                                 ClientInfo clientInfo,
                                 Long paymentMethodId,
                                 PaymentMethodForInit paymentMethodForInit,
                                 ResponseListener<AddEditCreditCardResponse> responseListener,
                                 ErrorListener errorListener) {
        // The body class is a general payment-method body. Only the endpoint chosen in getCall
        // makes this an edit, so reusing the body for another operation needs a different call.
        super(new SetPaymentMethodRequest(whoAmI, riderId, clientInfo, paymentMethodId, paymentMethodForInit), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<AddEditCreditCardResponse> getCall() {
        return getViaApi().editCreditCard(getRequestBody());
    }
}
