package via.rider.frontend.request;

import androidx.annotation.NonNull;

import java.util.List;

import retrofit2.Call;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.person.ContactDetails;
import via.rider.frontend.entity.person.PersonName;
import via.rider.frontend.entity.rider.ExternalLoginDetails;
import via.rider.frontend.request.api.SignUpRequest;
import via.rider.frontend.response.CheckNewAccountValidResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * This class is for sending a check new account request to server with credentials to know if the
 * account is valid. This is needed before we create an account.
 */
public class CheckNewAccountValidRequest extends RiderBaseRequest<CheckNewAccountValidResponse, SignUpRequest> {
    /**
     * Class Constructor
     *
     * @param contactDetails   User's email
     * @param password         New password
     * @param personName       User's first name
     * @param clientInfo       Client info
     * @param referrerId       Referral ID
     * @param externalLogin    Login Details
     * @param isMarketingOptIn Boolean to check if user want to receive marketing opt-in
     * @param optInServices    User opting for services
     * @param responseListener Successful ResponseListener
     * @param errorListener    Error Listener
     */
    public CheckNewAccountValidRequest(ContactDetails contactDetails, String password, PersonName personName, ClientInfo clientInfo, Long referrerId,
                                       ExternalLoginDetails externalLogin, boolean isMarketingOptIn, List<String> optInServices, ResponseListener<CheckNewAccountValidResponse> responseListener,
                                       ErrorListener errorListener, String oidcString) {
        // oidcString comes after the listeners in this constructor but is passed last to
        // SignUpRequest, after optInServices. Keep both orders in step when adding parameters,
        // because the body's positional arguments must match.
        super(new SignUpRequest(contactDetails, password, personName, clientInfo, referrerId, externalLogin, isMarketingOptIn, optInServices, oidcString), responseListener, errorListener);
    }
    @NonNull
    @Override
    protected Call<CheckNewAccountValidResponse> getCall() {
        // Sends the sign-up body to checkNewAccountValid.
        return getViaApi().checkNewAccountValid(getRequestBody());
    }
}
