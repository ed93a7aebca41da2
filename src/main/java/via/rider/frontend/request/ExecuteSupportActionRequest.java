/*
 * Runs one support action on a ride. Rider identity, the ride token, a numeric action id and a
 * string value go into a RideActionRequest, which getCall submits to executeSupportAction.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.viaapi.ride.RideActionRequest;
import via.rider.frontend.response.ExecuteSupportActionResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class ExecuteSupportActionRequest extends RiderBaseRequest<ExecuteSupportActionResponse, RideActionRequest> {

    public ExecuteSupportActionRequest(WhoAmI whoAmI, Long riderId, ClientInfo clientInfo, String rideToken,
                                       Long actionId, String value, ResponseListener<ExecuteSupportActionResponse> responseListener,
                                       ErrorListener errorListener) {
        // The body expects client info before rider id, the reverse of this constructor, so
        // positional edits must keep that swap. The value is passed exactly as given.
        super(new RideActionRequest(whoAmI, clientInfo, riderId, rideToken, actionId, value), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<ExecuteSupportActionResponse> getCall() {
        return getViaApi().executeSupportAction(getRequestBody());
    }
}
