/*
 * Asks the server to send the email verification again, using a BaseRequest2 that carries only
 * identity, rider id and client info.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.api.BaseRequest2;
import via.rider.frontend.response.ResendEmailVerificationResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class ResendEmailVerificationRequest extends RiderBaseRequest<ResendEmailVerificationResponse, BaseRequest2> {

    public ResendEmailVerificationRequest(WhoAmI whoAmI, Long riderId, ClientInfo clientInfo, ResponseListener<ResendEmailVerificationResponse> responseListener, ErrorListener errorListener) {
        super(new BaseRequest2(whoAmI, riderId, clientInfo), responseListener, errorListener);
    }

    @Override
    @NonNull
    protected Call<ResendEmailVerificationResponse> getCall() {

        // Returns an unsent Retrofit Call built from the stored body; the request has no email
        // parameter, so the address used is not supplied by this class.
        return getViaApi().resendEmailVerification(getRequestBody());
    }
}
