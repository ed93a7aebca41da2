/*
 * Fetches the strings for the enjoy-the-ride screen. The body is a plain BaseRequest2 carrying
 * only identity, rider id and client info, so the request has no screen- or ride-specific
 * parameters.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.api.BaseRequest2;
import via.rider.frontend.response.GetEnjoyTheRideScreenStringsResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class GetEnjoyTheRideScreenStringsRequest extends RiderBaseRequest<GetEnjoyTheRideScreenStringsResponse, BaseRequest2> {

    public GetEnjoyTheRideScreenStringsRequest(WhoAmI whoAmI, Long riderId, ClientInfo clientInfo, ResponseListener<GetEnjoyTheRideScreenStringsResponse> responseListener, ErrorListener errorListener) {
        super(new BaseRequest2(whoAmI, riderId, clientInfo), responseListener, errorListener);
    }

    @Override
    @NonNull
    protected Call<GetEnjoyTheRideScreenStringsResponse> getCall() {
        // Builds, but does not send, the Retrofit Call for getEnjoyTheRideScreenStrings using the
        // body stored by the constructor.
        return getViaApi().getEnjoyTheRideScreenStrings(getRequestBody());
    }
}
