/*
 * Cancels a whole recurring prescheduled ride series. The constructor builds a
 * CancelPrescheduledRequest from the series id and the forceCancel flag plus the rider's identity,
 * and getCall sends it to cancelRecurringPreScheduledRide.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import retrofit2.Call;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.api.CancelPrescheduledRequest;
import via.rider.frontend.response.CancelPrescheduledRecurringSeriesRideResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class CancelRecurringPreScheduledRideRequest extends RiderBaseRequest<CancelPrescheduledRecurringSeriesRideResponse, CancelPrescheduledRequest> {
    public CancelRecurringPreScheduledRideRequest(WhoAmI whoAmI, Long riderId, Long ridesSeriesId, Boolean forceCancel, ClientInfo clientInfo,
                                                  @Nullable ResponseListener<CancelPrescheduledRecurringSeriesRideResponse> responseListener, @Nullable ErrorListener
                                                          errorListener) {
        // riderId and ridesSeriesId are both Long and are passed in that order, so mixing them up
        // is not caught by the compiler. forceCancel is a boxed Boolean and may reach the body as
        // null. Both listeners are marked nullable.
        super(new CancelPrescheduledRequest(whoAmI, riderId, ridesSeriesId, forceCancel, clientInfo), responseListener, errorListener);
    }

    @Override
    @NonNull
    protected Call<CancelPrescheduledRecurringSeriesRideResponse> getCall() {
        return getViaApi().cancelRecurringPreScheduledRide(getRequestBody());
    }
}
