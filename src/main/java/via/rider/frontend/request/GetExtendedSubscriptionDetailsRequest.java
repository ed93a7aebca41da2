/*
 * Requests extended subscription details by sending a SubscriptionRequest, built in full by the
 * caller, to the getExtendedSubscriptionDetails endpoint.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.request.api.SubscriptionRequest;
import via.rider.frontend.response.GetExtendedSubscriptionDetailsResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class GetExtendedSubscriptionDetailsRequest extends RiderBaseRequest<GetExtendedSubscriptionDetailsResponse, SubscriptionRequest> {

    public GetExtendedSubscriptionDetailsRequest(SubscriptionRequest body, ResponseListener<GetExtendedSubscriptionDetailsResponse>
            responseListener, ErrorListener errorListener) {
        // The body is forwarded as given and nothing is added to it, so the caller must fill every
        // field the endpoint needs.
        super(body, responseListener, errorListener);
    }

    @Override
    @NonNull
    protected Call<GetExtendedSubscriptionDetailsResponse> getCall() {
        return getViaApi().getExtendedSubscriptionDetails(getRequestBody());
    }
}
