/*
 * Turns subscription auto-renew on or off for the rider. The constructor builds the API body, and
 * getCall exposes it to the Retrofit setAutoRenewSubscription endpoint.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.response.SetAutoRenewResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class AutoRenewRequest extends RiderBaseRequest<SetAutoRenewResponse, via.rider.frontend.request.api.AutoRenewRequest> {

    public AutoRenewRequest(WhoAmI whoAmI,
                            Boolean enabled,
                            Long riderInternalFlowID,
                            ClientInfo clientInfo,
                            ResponseListener<SetAutoRenewResponse> responseListener,
                            ErrorListener errorListener) {
        // The body takes client info before the flag and the flow id, so its order differs from
        // this constructor's parameter order. Keep them matched by position when editing either
        // signature.
        super(new via.rider.frontend.request.api.AutoRenewRequest(whoAmI, clientInfo, enabled, riderInternalFlowID), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<SetAutoRenewResponse> getCall() {
        return getViaApi().setAutoRenewSubscription(getRequestBody());
    }
}
