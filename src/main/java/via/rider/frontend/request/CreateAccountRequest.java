/*
 * Posts new-account details to the createAccount endpoint. The body carries rider info, client
 * info, an extra user id, the rider's location and a locale string.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;

import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.rider.RiderInfo;
import via.rider.frontend.request.api.RiderInfoRequest;
import via.rider.frontend.response.CreateAccountResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class CreateAccountRequest extends RiderBaseRequest<CreateAccountResponse, RiderInfoRequest> {

    public CreateAccountRequest(RiderInfo riderInfo,
                                ClientInfo clientInfo,
                                Long coveoUserId,
                                LatLng riderLatLng,
                                ResponseListener<CreateAccountResponse> responseListener,
                                ErrorListener errorListener,
                                String locale) {
        // No WhoAmI is taken here, unlike most requests in this package, so the body holds no
        // identity object. Locale is the last constructor parameter yet still lands in the body,
        // once the listeners are split off.
        super(new RiderInfoRequest(riderInfo, clientInfo, coveoUserId, riderLatLng, locale), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<CreateAccountResponse> getCall() {
        return getViaApi().createAccount(getRequestBody());
    }
}
