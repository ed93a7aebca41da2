/*
 * Fetches details for one support action on a ride. It wraps identity, client info, rider id, ride
 * token, ride id and action id in a RideActionRequestV2 that is sent to getSupportActionDetails.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.viaapi.ride.RideActionRequestV2;
import via.rider.frontend.response.GetSupportActionDetailsResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class SupportActionDetailsRequest extends RiderBaseRequest<GetSupportActionDetailsResponse, RideActionRequestV2> {

    public SupportActionDetailsRequest(WhoAmI whoAmI, Long riderId, ClientInfo clientInfo,
                                       String rideToken, Long rideId, String actionId, ResponseListener<GetSupportActionDetailsResponse> responseListener,
                                       ErrorListener errorListener) {
        // actionId is a String here, while ExecuteSupportActionRequest takes a Long. An id held
        // for one class therefore cannot be passed to the other without conversion.
        super(new RideActionRequestV2(whoAmI, clientInfo, riderId, rideToken, rideId, actionId), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<GetSupportActionDetailsResponse> getCall() {
        return getViaApi().getSupportActionDetails(getRequestBody());
    }
}
