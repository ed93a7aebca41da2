/*
 * Fetches the support actions list for a ride. Identity, client info, rider id, ride token and
 * ride id form a RideStatusRequest, which getCall sends to getSupportActionsList.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.viaapi.ride.RideStatusRequest;
import via.rider.frontend.response.GetSupportActionsListResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class SupportActionsListRequest extends RiderBaseRequest<GetSupportActionsListResponse, RideStatusRequest> {

    public SupportActionsListRequest(WhoAmI whoAmI, Long riderId, ClientInfo clientInfo,
                                     String rideToken, Long rideId, ResponseListener<GetSupportActionsListResponse> responseListener,
                                     ErrorListener errorListener) {
        // riderId and rideId are both Long, so swapping them would compile. The body takes client
        // info second, before rider id, unlike this constructor.
        super(new RideStatusRequest(whoAmI, clientInfo, riderId, rideToken, rideId), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<GetSupportActionsListResponse> getCall() {
        return getViaApi().getSupportActionsList(getRequestBody());
    }
}
