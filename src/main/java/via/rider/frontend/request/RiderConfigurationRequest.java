/*
 * Loads the rider's configuration, using a DeleteAccountHelpCenterBody built from identity, rider
 * id and client info as the payload for getRiderConfigurations. A flag chosen by the caller
 * decides whether a retry policy is attached.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.api.DeleteAccountHelpCenterBody;
import via.rider.frontend.response.GetRiderConfigurationResponse;
import via.rider.infra.frontend.RetryPolicy;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class RiderConfigurationRequest extends RiderBaseRequest<GetRiderConfigurationResponse, DeleteAccountHelpCenterBody> {

    public RiderConfigurationRequest(WhoAmI whoAmI,
                                     Long riderId,
                                     ClientInfo clientInfo,
                                     ResponseListener<GetRiderConfigurationResponse> responseListener,
                                     ErrorListener errorListener,
                                     boolean isBackgroundRequest) {
        super(new DeleteAccountHelpCenterBody(whoAmI, riderId, clientInfo), responseListener, errorListener);
        
        // Only background requests get this policy: initial delay 1, multiplier 2 and at most 5
        // retries. Otherwise no policy is set here, and whatever the superclass established stays
        // in effect.
        if (isBackgroundRequest) {
            setRetryPolicy(RetryPolicy.newBuilder().withInitialDelay(1).withMaxRetries(5).withRetryMultiplier(2).build());
        }
    }

    @NonNull
    @Override
    protected Call<GetRiderConfigurationResponse> getCall() {
        return getViaApi().getRiderConfigurations(getRequestBody());
    }
}
