package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.request.api.RideSupplierRequest;
import via.rider.frontend.response.CancelRideResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Cancel ride request, which would remove the future ride 
 */
public class CancelRideRequest extends RiderBaseRequest<CancelRideResponse, RideSupplierRequest> {
    /**
     * Class Constructor.
     *
     * @param whoAmI           Information about the user
     * @param countryCarrierId Device country carrier ID
     * @param rideId           Current ride ID
     * @param clientInfo       Platform details
     * @param rideSupplier     Ride supplier
     * @param responseListener Successful ResponseListener
     * @param errorListener    Error listener
     */
    public CancelRideRequest(WhoAmI whoAmI, Long countryCarrierId, Long rideId, ClientInfo clientInfo, RideSupplier rideSupplier, ResponseListener<CancelRideResponse>
            responseListener, ErrorListener errorListener) {
        // RideSupplierRequest receives arguments in the constructor's order, with countryCarrierId
        // before rideId. Both are Long, so a swap would still compile but would send the wrong
        // ids.
        super(new RideSupplierRequest(whoAmI, countryCarrierId, rideId, clientInfo, rideSupplier), responseListener, errorListener);
    }

    @Override
    @NonNull
    protected Call<CancelRideResponse> getCall() {
        // Sends the stored body to cancelRide.
        return getViaApi().cancelRide(getRequestBody());
    }
}
