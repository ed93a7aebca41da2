package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.person.PhoneDetails;
import via.rider.frontend.request.api.PhoneRequest;
import via.rider.frontend.response.NewPhoneValidResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Checks whether a new phone number is valid.
 */
public class CheckNewPhoneValidRequest extends RiderBaseRequest<NewPhoneValidResponse, PhoneRequest> {
    /**
     * Class Constructor
     *
     * @param whoAmI           Authorization token
     * @param clientInfo       User's platform info.
     * @param riderId          The user's country carrier ID
     * @param responseListener Successful ResponseListener
     * @param password         User's new password
     * @param phoneDetails     User's phone number
     * @param errorListener    Error response listener
     */
    public CheckNewPhoneValidRequest(WhoAmI whoAmI, Long riderId, ClientInfo clientInfo, String password, PhoneDetails phoneDetails,
                                     ResponseListener<NewPhoneValidResponse> responseListener, ErrorListener errorListener) {


        // PhoneRequest takes clientInfo before riderId, the reverse of this constructor's order.
        // The password is passed with the phone details.
        super(new PhoneRequest(whoAmI, clientInfo, riderId, password, phoneDetails), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<NewPhoneValidResponse> getCall() {
        // Sends the stored body to checkNewPhoneValid.
        return getViaApi().checkNewPhoneValid(getRequestBody());
    }
}
