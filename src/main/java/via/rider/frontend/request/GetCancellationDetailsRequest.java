/*
 * Fetches cancellation details for a ride. Unlike most requests here, the body has no city id:
 * RideDetailsRequest is built from the rider, ride id, proposal id, client info and supplier, and
 * getCall sends it to getCancellationDetails.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.request.api.RideDetailsRequest;
import via.rider.frontend.response.GetCancellationDetailsResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class GetCancellationDetailsRequest extends RiderBaseRequest<GetCancellationDetailsResponse, RideDetailsRequest> {

    public GetCancellationDetailsRequest(WhoAmI who, Long rideID,
                                         Long proposalID,
                                         ClientInfo info, RideSupplier supplier,
                                         ResponseListener<GetCancellationDetailsResponse> listener, ErrorListener errorListener) {
        // The constructor takes client info before the supplier, and the body receives them in
        // that same order.
        super(new RideDetailsRequest(who, rideID, proposalID, info, supplier), listener, errorListener);
    }

    @Override
    protected @NonNull
    retrofit2.Call<GetCancellationDetailsResponse> getCall() {
        return getViaApi().getCancellationDetails(getRequestBody());
    }
}
