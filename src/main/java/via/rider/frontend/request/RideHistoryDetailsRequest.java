/*
 * Fetches the history details of one ride by numeric id. It builds a RideIdLongRequest body and
 * sends it through getCall to getRideHistoryDetails.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.api.RideIdLongRequest;
import via.rider.frontend.response.RideHistoryDetailsResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class RideHistoryDetailsRequest extends RiderBaseRequest<RideHistoryDetailsResponse, RideIdLongRequest> {

    public RideHistoryDetailsRequest(WhoAmI whoAmI, Long riderId, Long rideId, ClientInfo clientInfo,
                                     ResponseListener<RideHistoryDetailsResponse> responseListener, ErrorListener errorListener) {
        // The body takes client info second, ahead of the rider and ride ids, unlike this
        // constructor. riderId and rideId are both Long, so swapping them would still compile.
        super(new RideIdLongRequest(whoAmI, clientInfo, riderId, rideId), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<RideHistoryDetailsResponse> getCall() {
        return getViaApi().getRideHistoryDetails(getRequestBody());
    }
}
