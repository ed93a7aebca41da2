package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.api.RideIdRequest2;
import via.rider.frontend.response.PostRideDataResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Request to get the post ride data.
 */
public class GetPostRideDataRequest extends RiderBaseRequest<PostRideDataResponse, RideIdRequest2> {
    /**
     * Class Constructor.
     *
     * @param whoAmI           Information about the user
     * @param countryCarrierId Device country carrier ID
     * @param clientInfo       Platform details
     * @param rideId           Current ride ID
     * @param responseListener Successful ResponseListener
     * @param errorListener    Error listener
     */
    public GetPostRideDataRequest(WhoAmI whoAmI, Long countryCarrierId, ClientInfo clientInfo, Long rideId, ResponseListener<PostRideDataResponse> responseListener,
                                  ErrorListener errorListener) {
        // RideIdRequest2 takes rideId before countryCarrierId, the reverse of this constructor's
        // order. Both are Long, so swapping them would still compile but would send the wrong ids.
        super(new RideIdRequest2(whoAmI, rideId, countryCarrierId, clientInfo), responseListener, errorListener);
    }

    @Override
    @NonNull
    protected Call<PostRideDataResponse> getCall() {
        // Sends the stored body to getPostRideData.
        return getViaApi().getPostRideData(getRequestBody());
    }
}
