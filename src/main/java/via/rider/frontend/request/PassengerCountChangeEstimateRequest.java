/*
 * Asks for an estimate of a passenger-count change on a ride. The approve count, city, rider, ride
 * id, client info and passenger types go into a PlusOneEstimateRequest, and getCall sends it to
 * estimatePassengerCountChange.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import java.util.List;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.rider.PlusOneType;
import via.rider.frontend.request.api.PlusOneEstimateRequest;
import via.rider.frontend.response.PassengerCountChangeEstimateResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class PassengerCountChangeEstimateRequest extends RiderBaseRequest<PassengerCountChangeEstimateResponse, PlusOneEstimateRequest> {
    public PassengerCountChangeEstimateRequest(final int approveCount, final Long cityId, final WhoAmI who,
                                               Long rideId, ClientInfo clientInfo, List<PlusOneType> passengerType,
                                               final ResponseListener<PassengerCountChangeEstimateResponse> onSuccess, final ErrorListener onError) {
        // The approve count is a primitive int, so it is always present. No range is checked here,
        // and it reaches the body together with the passenger-type list.
        super(new PlusOneEstimateRequest(approveCount, cityId, who, rideId, clientInfo, passengerType), onSuccess, onError);
    }

    @Override
    protected @NonNull
    retrofit2.Call<PassengerCountChangeEstimateResponse> getCall() {
        return getViaApi().estimatePassengerCountChange(getRequestBody());
    }
}
