/*
 * Retrieves the rider's recurring prescheduled ride series. The only inputs are identity, rider id
 * and client info, wrapped in an IntermodalSecondLegBody; getCall sends that body to
 * getRecurringPreScheduledRide.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.api.IntermodalSecondLegBody;
import via.rider.frontend.response.PrescheduledRecurringSeriesRidesResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class GetRecurringPreScheduledRideRequest extends RiderBaseRequest<PrescheduledRecurringSeriesRidesResponse, IntermodalSecondLegBody> {


    public GetRecurringPreScheduledRideRequest(WhoAmI whoAmI, Long riderId, ClientInfo clientInfo, ResponseListener<
            PrescheduledRecurringSeriesRidesResponse> responseListener, ErrorListener errorListener) {

        // No series or ride id is passed in, so the body identifies nothing narrower than the
        // rider.
        super(new IntermodalSecondLegBody(whoAmI, riderId, clientInfo), responseListener, errorListener);
    }

    @Override
    @NonNull
    protected Call<PrescheduledRecurringSeriesRidesResponse> getCall() {
        // Builds the Call without sending it.
        return getViaApi().getRecurringPreScheduledRide(getRequestBody());
    }
}
