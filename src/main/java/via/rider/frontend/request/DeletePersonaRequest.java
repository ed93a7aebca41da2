/*
 * Sends a persona id for the rider to the deletePersonaRequest endpoint. It wraps the id with
 * identity and client info in a PersonaInfoRequest body built at construction.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.api.PersonaInfoRequest;
import via.rider.frontend.response.DeletePersonaResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class DeletePersonaRequest extends RiderBaseRequest<DeletePersonaResponse, PersonaInfoRequest> {

    public DeletePersonaRequest(WhoAmI whoAmI,
                                Long riderId,
                                ClientInfo clientInfo,
                                Long personaId,
                                ResponseListener<DeletePersonaResponse> responseListener,
                                ErrorListener errorListener) {
        // Takes the same four values as ChoosePersonaRequest but builds a PersonaInfoRequest
        // rather than a PersonaIdRequest, so the two bodies are different types.
        super(new PersonaInfoRequest(whoAmI, riderId, clientInfo, personaId), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<DeletePersonaResponse> getCall() {
        return getViaApi().deletePersonaRequest(getRequestBody());
    }
}
