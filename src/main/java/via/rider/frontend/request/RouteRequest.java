/*
 * Fetches the route for a ride identified by its code. The body holds identity, rider id, the ride
 * code and client info, and getCall sends it to getRoute.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.response.GetRouteResponse;
import via.rider.infra.frontend.RetryPolicy;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class RouteRequest extends RiderBaseRequest<GetRouteResponse, via.rider.frontend.request.api.RouteRequest> {

    public RouteRequest(WhoAmI whoAmI, Long riderId, String rideCode, ClientInfo clientInfo,
                        ResponseListener<GetRouteResponse> responseListener, ErrorListener errorListener) {
        super(new via.rider.frontend.request.api.RouteRequest(whoAmI, riderId, rideCode, clientInfo), responseListener, errorListener);
        // Every instance gets this policy: initial delay 3, multiplier 2 and at most 3 retries. It
        // is set after super(), as Java requires.
        setRetryPolicy(RetryPolicy.newBuilder().withInitialDelay(3).withRetryMultiplier(2).withMaxRetries(3).build());
    }

    @NonNull
    @Override
    protected Call<GetRouteResponse> getCall() {
        return getViaApi().getRoute(getRequestBody());
    }
}
