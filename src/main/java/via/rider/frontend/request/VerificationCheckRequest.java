/*
 * Checks a verification code. Identity, client info, the code, phone number, session id, rider id
 * and locale form a PhoneSignUpRequest, which getCall sends to checkVerification. It shares
 * VerificationResponse with StartVerificationRequest.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.api.PhoneSignUpRequest;
import via.rider.frontend.response.VerificationResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class VerificationCheckRequest extends RiderBaseRequest<VerificationResponse, PhoneSignUpRequest> {

    public VerificationCheckRequest(WhoAmI whoAmI,
                                    String code,
                                    String phoneNumber,
                                    String sessionId,
                                    Long riderId,
                                    ClientInfo clientInfo,
                                    ResponseListener<VerificationResponse> responseListener,
                                    ErrorListener errorListener,
                                    String locale) {
        // code, phoneNumber and sessionId are all Strings passed in this order, so a reordering
        // mistake would compile silently. Client info moves to second place, and locale stays
        // last.
        super(new PhoneSignUpRequest(whoAmI, clientInfo, code, phoneNumber, sessionId, riderId, locale), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<VerificationResponse> getCall() {
        return getViaApi().checkVerification(getRequestBody());
    }

}
