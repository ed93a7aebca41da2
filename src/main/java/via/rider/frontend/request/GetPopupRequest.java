package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.api.BaseRequest2;
import via.rider.frontend.response.GetPopupResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * This class is for constructing the request to receive a pop up.
 */
public class GetPopupRequest extends RiderBaseRequest<GetPopupResponse, BaseRequest2> {
    /**
     * Class Constructor
     *
     * @param whoAmI           Disclosure information about the user
     * @param countryCarrierId The user's country carrier ID
     * @param clientInfo       User's platform info.
     * @param responseListener Successful ResponseListener
     * @param errorListener    Error response listener
     */
    public GetPopupRequest(WhoAmI whoAmI, Long countryCarrierId, ClientInfo clientInfo, ResponseListener<GetPopupResponse> responseListener, ErrorListener
            errorListener) {
        // The countryCarrierId argument fills the slot that other BaseRequest2 users fill with
        // riderId.
        super(new BaseRequest2(whoAmI, countryCarrierId, clientInfo), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<GetPopupResponse> getCall() {
        // Sends the stored body to getPopup.
        return getViaApi().getPopup(getRequestBody());
    }
}
