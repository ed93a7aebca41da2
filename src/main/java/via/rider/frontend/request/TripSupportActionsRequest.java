/*
 * Fetches trip support actions for a ride. It builds a TripSupportActionsBody from identity,
 * client info, rider id, ride token, ride id and v, and sends it to getTripSupportActionsList.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.api.TripSupportActionsBody;
import via.rider.frontend.response.TripSupportActionsResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class TripSupportActionsRequest extends RiderBaseRequest<TripSupportActionsResponse, TripSupportActionsBody> {

    public TripSupportActionsRequest(WhoAmI whoAmI, Long riderId, ClientInfo clientInfo, String rideToken,
                                     long rideId, int v, ResponseListener<TripSupportActionsResponse> responseListener, ErrorListener errorListener) {
        // rideId and v are primitives, so callers cannot pass null for them, unlike the boxed
        // riderId. Client info again comes before rider id in the body.
        super(new TripSupportActionsBody(whoAmI, clientInfo, riderId, rideToken, rideId, v), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<TripSupportActionsResponse> getCall() {
        return getViaApi().getTripSupportActionsList(getRequestBody());
    }

}
