package via.rider.frontend.request;

import androidx.annotation.NonNull;

import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.api.ContactRequest;
import via.rider.frontend.response.ForgotPasswordResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Asks for a password reset, sent to the given email or phone (the forgot-password request; the
 * class name is the one its caller imports).
 */
public class y extends RiderBaseRequest<ForgotPasswordResponse, ContactRequest> {

    /**
     * Email and phone both go into the body as given; this class does not require either or pick
     * between them.
     */
    public y(String email, String phone, ClientInfo clientInfo, Long cityId,
             ResponseListener<ForgotPasswordResponse> listener, ErrorListener errorListener) {
        super(new ContactRequest(email, phone, clientInfo, cityId), listener, errorListener);
    }

    @NonNull
    @Override
    protected retrofit2.Call<ForgotPasswordResponse> getCall() {
        // Sends the body built in the constructor to the forgot-password call.
        return getViaApi().forgotPassword(getRequestBody());
    }
}
