/*
 * Applies a passenger-count change to a ride. This goes with the estimate request, but the body
 * also carries a reject count, and getCall sends it to updatePassengerCountChange.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import java.util.List;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.rider.PlusOneType;
import via.rider.frontend.request.api.PlusOneCountChangeRequest;
import via.rider.frontend.response.PassengerCountChangeUpdateResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class PassengerCountChangeUpdateRequest extends RiderBaseRequest<PassengerCountChangeUpdateResponse, PlusOneCountChangeRequest> {
    public PassengerCountChangeUpdateRequest(final int approveCount, final int rejectCount, final Long cityId, final WhoAmI who,
                                             Long rideId, ClientInfo clientInfo, List<PlusOneType> passengerType,
                                             final ResponseListener<PassengerCountChangeUpdateResponse> onSuccess, final ErrorListener onError) {
        // Both counts are primitive ints and are not checked here. The approve count comes before
        // the reject count, in the same order as the constructor.
        super(new PlusOneCountChangeRequest(approveCount, rejectCount, cityId, who, rideId, clientInfo, passengerType), onSuccess, onError);
    }

    @Override
    protected @NonNull
    retrofit2.Call<PassengerCountChangeUpdateResponse> getCall() {
        return getViaApi().updatePassengerCountChange(getRequestBody());
    }
}
