/*
 * Submits changes to a recurring prescheduled ride series. The edited series, a notification flag,
 * identity and client info become an EditRecurringSeriesRequest, which getCall sends to
 * editRecurringPreScheduledRide.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRide;
import via.rider.frontend.request.api.EditRecurringSeriesRequest;
import via.rider.frontend.response.PrescheduledRecurringRideResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class RecurringRideEditRequest extends RiderBaseRequest<PrescheduledRecurringRideResponse, EditRecurringSeriesRequest> {

    public RecurringRideEditRequest(WhoAmI whoAmI, Long riderId, PrescheduledRecurringSeriesRide ride, Boolean sendNotification, ClientInfo clientInfo,
                                    ResponseListener<PrescheduledRecurringRideResponse> responseListener, ErrorListener errorListener) {
        // sendNotification is a boxed Boolean passed through as given. Rider id comes before the
        // series and client info comes last, keeping the same order as this constructor's
        // parameters.
        super(new EditRecurringSeriesRequest(whoAmI, riderId, ride, sendNotification, clientInfo), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<PrescheduledRecurringRideResponse> getCall() {
        return getViaApi().editRecurringPreScheduledRide(getRequestBody());
    }

}
