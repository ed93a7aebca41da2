/*
 * The constructor packs identity, city, client info and supported payment methods into one body
 * for the base request. getCall then sends that body through the API's getFeatureToggles endpoint.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import java.util.List;

import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.request.api.SupportedPaymentMethodsRequest;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.response.FeatureTogglesResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Fetches the feature toggles of the city, telling the server which payment methods this client supports.
 */
public class FeatureTogglesRequest extends RiderBaseRequest<FeatureTogglesResponse, SupportedPaymentMethodsRequest> {

    public FeatureTogglesRequest(WhoAmI who, Long cityId, ClientInfo clientInfo, List<PaymentMethodType> supportedPaymentMethods,
              ResponseListener<FeatureTogglesResponse> listener, ErrorListener errorListener) {
        // The payment-method list goes into the body as given, so this call does not change what
        // the server is told.
        super(new SupportedPaymentMethodsRequest(who, cityId, clientInfo, supportedPaymentMethods), listener, errorListener);
    }

    @NonNull
    @Override
    protected retrofit2.Call<FeatureTogglesResponse> getCall() {
        // getRequestBody returns the body built in the constructor, so the endpoint and the body
        // type have to agree.
        return getViaApi().getFeatureToggles(getRequestBody());
    }
}
