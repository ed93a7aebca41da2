package via.rider.frontend.request;

import androidx.annotation.NonNull;

import via.rider.frontend.request.api.GenericRequest;
import via.rider.infra.frontend.RetryPolicy;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Fetches the rider's account. Background requests are retried on failure.
 */
public class GetAccountRequest extends RiderBaseRequest<GetAccountResponse, GenericRequest> {

    public GetAccountRequest(WhoAmI who, Long cityId, ClientInfo clientInfo, boolean isBackgroundRequest,
              ResponseListener<GetAccountResponse> listener, ErrorListener errorListener) {
        super(new GenericRequest(who, cityId, clientInfo), listener, errorListener);
        // Only background requests get a retry policy, so a waiting rider is not kept waiting.
        if (isBackgroundRequest) {
            // If each delay doubles from the first, the five retries wait 1, 2, 4, 8 and 16 units.
            setRetryPolicy(RetryPolicy.newBuilder().withInitialDelay(1).withMaxRetries(5).withRetryMultiplier(2).build());
        }
    }

    @NonNull
    @Override
    protected retrofit2.Call<GetAccountResponse> getCall() {
        // The body holds only identity, city and client info; no other account parameter is sent.
        return getViaApi().getAccount(getRequestBody());
    }
}
