/*
 * Creates a new persona for the rider. The constructor builds a NewPersonaRequest from the rider,
 * persona info, city and client info, and getCall sends it to the addPersonaRequest endpoint.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.request.api.NewPersonaRequest;
import via.rider.frontend.response.AddPersonaResponse;
import via.rider.infra.frontend.RetryPolicy;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class AddPersonaRequest extends RiderBaseRequest<AddPersonaResponse, NewPersonaRequest> {


    public AddPersonaRequest(WhoAmI who, PersonaInfo info, Long cityId, ClientInfo clientInfo, ResponseListener<AddPersonaResponse> listener, ErrorListener errorListener) {
        super(new NewPersonaRequest(who, info, cityId, clientInfo), listener, errorListener);
        // Of the requests in this package shown here, only this one sets its own retry policy:
        // initial delay 3, at most 2 retries, and retry multiplier 2.
        setRetryPolicy(RetryPolicy.newBuilder().withInitialDelay(3).withMaxRetries(2).withRetryMultiplier(2).build());
    }

    @Override
    protected @NonNull
    retrofit2.Call<AddPersonaResponse> getCall() {
        return getViaApi().addPersonaRequest(getRequestBody());
    }
}
