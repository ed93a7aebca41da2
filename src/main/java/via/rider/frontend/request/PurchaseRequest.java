/*
 * The constructor bundles who, city, option id, auto-renew flag, client info and nonce into a
 * CreditPurchaseRequest. getCall submits it through makePurchase.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import via.rider.frontend.entity.payment.PaymentMethodNonce2;
import via.rider.frontend.request.api.CreditPurchaseRequest;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.response.MakePurchaseResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Buys a ride credit purchase option, paid with the given nonce.
 */
public class PurchaseRequest extends RiderBaseRequest<MakePurchaseResponse, CreditPurchaseRequest> {

    public PurchaseRequest(WhoAmI who, Long cityId, Integer purchaseOptionId, Boolean autoRenew, ClientInfo clientInfo, PaymentMethodNonce2 nonce,
              ResponseListener<MakePurchaseResponse> listener, ErrorListener errorListener) {
        // autoRenew is a Boolean, so a null is passed into the body as null and not turned into
        // false.
        super(new CreditPurchaseRequest(who, cityId, purchaseOptionId, autoRenew, clientInfo, nonce), listener, errorListener);
    }

    @NonNull
    @Override
    protected retrofit2.Call<MakePurchaseResponse> getCall() {
        // The request's result type is MakePurchaseResponse, which matches what makePurchase is
        // declared to return.
        return getViaApi().makePurchase(getRequestBody());
    }
}
