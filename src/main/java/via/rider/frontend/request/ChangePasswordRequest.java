package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.api.PasswordChangeRequest;
import via.rider.frontend.response.ChangePasswordResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * This class is for sending a change password request to server.
 */
public class ChangePasswordRequest extends RiderBaseRequest<ChangePasswordResponse, PasswordChangeRequest> {
    /**
     * Class Constructor
     *
     * @param whoAmI           Information of the Rider
     * @param countryCarrierId Rider unique ID
     * @param currentPassword  Old password
     * @param desiredPassword  New password
     * @param clientInfo       Platform data
     * @param responseListener Successful ResponseListener
     * @param errorListener    Error response listener
     */
    public ChangePasswordRequest(WhoAmI whoAmI, Long countryCarrierId, String currentPassword, String desiredPassword, ClientInfo clientInfo,
                                 ResponseListener<ChangePasswordResponse> responseListener, ErrorListener errorListener) {
        // currentPassword comes before desiredPassword, both as String. Swapping them would still
        // compile but would send the passwords in the wrong fields.
        super(new PasswordChangeRequest(whoAmI, countryCarrierId, currentPassword, desiredPassword, clientInfo), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<ChangePasswordResponse> getCall() {
        // Sends the stored body to changePassword.
        return getViaApi().changePassword(getRequestBody());
    }
}
