/*
 * The constructor wraps the updated PersonaInfo and an optional nonce, along with identity and
 * client info, into the API body. getCall submits that body through updatePersona.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import via.rider.frontend.entity.payment.PaymentMethodNonce2;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.response.UpdatePersonaResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Updates a persona (profile) of the rider, optionally with a new payment nonce.
 */
public class UpdatePersonaRequest extends RiderBaseRequest<UpdatePersonaResponse, via.rider.frontend.request.api.UpdatePersonaRequest> {

    public UpdatePersonaRequest(WhoAmI who, Long cityId, ClientInfo clientInfo, PersonaInfo updatedPersona, PaymentMethodNonce2 nonce,
              ResponseListener<UpdatePersonaResponse> listener, ErrorListener errorListener) {
        // The body class is fully qualified because it has the same simple name as this class, and
        // an import would clash.
        super(new via.rider.frontend.request.api.UpdatePersonaRequest(who, cityId, clientInfo, updatedPersona, nonce), listener, errorListener);
    }

    @NonNull
    @Override
    protected retrofit2.Call<UpdatePersonaResponse> getCall() {
        // The nonce travels inside the same body, so persona and payment changes are sent in one
        // call.
        return getViaApi().updatePersona(getRequestBody());
    }
}
