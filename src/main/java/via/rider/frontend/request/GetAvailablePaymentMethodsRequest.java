/*
 * Fetches the payment methods available to the rider. The body is the generic BaseRequest2 with
 * only rider, city and client info, and getCall sends it to the getAvailablePaymentMethods
 * endpoint.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.api.BaseRequest2;
import via.rider.frontend.response.GetAvailablePaymentMethodsResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class GetAvailablePaymentMethodsRequest extends RiderBaseRequest<GetAvailablePaymentMethodsResponse, BaseRequest2> {

    public GetAvailablePaymentMethodsRequest(WhoAmI who, Long cityId, ClientInfo clientInfo, ResponseListener<GetAvailablePaymentMethodsResponse> listener, ErrorListener errorListener) {
        // No request-specific data is needed, so the plain BaseRequest2 body is enough.
        super(new BaseRequest2(who, cityId, clientInfo), listener, errorListener);
    }

    @Override
    protected @NonNull
    retrofit2.Call<GetAvailablePaymentMethodsResponse> getCall() {
        return getViaApi().getAvailablePaymentMethods(getRequestBody());
    }
}
