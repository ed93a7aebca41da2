/*
 * Starts phone verification. Phone, country code, verification type, persona id and locale, plus
 * identity and client info, form a PhoneVerificationRequest that getCall sends to
 * startVerification. Its response type, VerificationResponse, is the same one
 * VerificationCheckRequest receives.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.verification.VerificationType;
import via.rider.frontend.request.api.PhoneVerificationRequest;
import via.rider.frontend.response.VerificationResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class StartVerificationRequest extends RiderBaseRequest<VerificationResponse, PhoneVerificationRequest> {

    public StartVerificationRequest(WhoAmI whoAmI,
                                    String phone,
                                    String countryCode,
                                    VerificationType verificationType,
                                    Long personaId,
                                    ClientInfo clientInfo,
                                    ResponseListener<VerificationResponse> responseListener,
                                    ErrorListener errorListener,
                                    String locale) {
        // Client info moves to second place in the body, though it comes late here. Phone and
        // country code are both Strings, so swapping them would compile unnoticed. Locale stays
        // last.
        super(new PhoneVerificationRequest(whoAmI, clientInfo, phone, countryCode, verificationType, personaId, locale), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<VerificationResponse> getCall() {
        return getViaApi().startVerification(getRequestBody());
    }
}
