/*
 * Requests web verification details for a checkout. Each of the three constructors builds a
 * CheckoutRequest from a different set of credentials, and getCall sends whichever body was built
 * to getWebVerificationDetails. Each constructor takes the error listener before the success
 * listener and swaps them when calling the base class.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import java.util.Map;

import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.purchase.PurchaseRequest;
import via.rider.frontend.request.api.CheckoutRequest;
import via.rider.frontend.response.WebVerificationResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class WebVerificationRequest extends RiderBaseRequest<WebVerificationResponse, CheckoutRequest> {

    public WebVerificationRequest(final ClientInfo clientInfo, String csrf, Long riderId, String accessToken, String authenticateCode, PurchaseRequest purchaseEntity,
                                  final ErrorListener onError, final ResponseListener<WebVerificationResponse> onSuccess) {
        // Builds the body from the client info, csrf value, rider id, access token, authenticate
        // code and purchase.
        super(new CheckoutRequest(clientInfo, csrf, riderId, accessToken, authenticateCode, purchaseEntity), onSuccess, onError);
    }

    public WebVerificationRequest(final ClientInfo clientInfo, String csrf, Long riderId, String accessToken, Map<String, String> params, String authenticateCode,
                                  PurchaseRequest purchaseEntity,
                                  final ErrorListener onError, final ResponseListener<WebVerificationResponse> onSuccess) {
        // Same as the constructor above, but it also passes a map of extra string parameters into
        // the body.
        super(new CheckoutRequest(clientInfo, csrf, riderId, accessToken, params, authenticateCode, purchaseEntity), onSuccess, onError);
    }

    public WebVerificationRequest(ClientInfo clientInfo, Long riderId, String token, String paymentMethodNonce, String authenticateCode,
                                  final ErrorListener onError, final ResponseListener<WebVerificationResponse> onSuccess) {
        // Builds the body from only the client info, rider id, token and authenticate code. The
        // paymentMethodNonce parameter is not passed to CheckoutRequest.
        super(new CheckoutRequest(clientInfo, riderId, token, authenticateCode), onSuccess, onError);
    }

    @Override
    protected @NonNull
    retrofit2.Call<WebVerificationResponse> getCall() {
        // The endpoint is the same whichever constructor built the body.
        return getViaApi().getWebVerificationDetails(getRequestBody());
    }
}
