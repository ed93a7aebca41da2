/*
 * Sends a persona id for the rider to the choosePersonaRequest endpoint. Identity, rider id,
 * client info and the persona id become a PersonaIdRequest body, which getCall hands to Retrofit.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.api.PersonaIdRequest;
import via.rider.frontend.response.ChoosePersonaResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class ChoosePersonaRequest extends RiderBaseRequest<ChoosePersonaResponse, PersonaIdRequest> {

    public ChoosePersonaRequest(WhoAmI whoAmI,
                                Long riderId,
                                ClientInfo clientInfo,
                                Long personaId,
                                ResponseListener<ChoosePersonaResponse> responseListener,
                                ErrorListener errorListener) {
        // Parameters pass straight through in declaration order. The response and error listeners
        // are kept by the superclass rather than the body.
        super(new PersonaIdRequest(whoAmI, riderId, clientInfo, personaId), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<ChoosePersonaResponse> getCall() {
        return getViaApi().choosePersonaRequest(getRequestBody());
    }
}
