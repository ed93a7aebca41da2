/*
 * The constructor puts the email, identity, city and client info into an EmailRequest. getCall
 * sends that body through validateEmailForPersona.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import via.rider.frontend.request.api.EmailRequest;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.response.ValidateEmailForPersonaResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Checks that an email address may be used for a new persona (profile).
 */
public class ValidateEmailForPersonaRequest extends RiderBaseRequest<ValidateEmailForPersonaResponse, EmailRequest> {

    public ValidateEmailForPersonaRequest(WhoAmI who, String email, Long cityId, ClientInfo clientInfo,
              ResponseListener<ValidateEmailForPersonaResponse> listener, ErrorListener errorListener) {
        // The email comes before cityId both here and in the body constructor, so callers must
        // follow the same order.
        super(new EmailRequest(who, email, cityId, clientInfo), listener, errorListener);
    }

    @NonNull
    @Override
    protected retrofit2.Call<ValidateEmailForPersonaResponse> getCall() {
        // A rejection may come back through NetworkErrorParser as SuspiciousEmail or
        // EmailVerificationError, depending on the frontend_error the server returns.
        return getViaApi().validateEmailForPersona(getRequestBody());
    }
}
