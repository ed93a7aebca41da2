/*
 * Validates a recurring prescheduled ride before it is booked. The constructor packs the rider,
 * city, ride details, series details, the one-way and round-trip manual quote ids, client info,
 * rider name and seat type into a PrescheduledRecurringSeriesRequest2. getCall sends that body to
 * validateRecurringPreScheduledRide.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesDetails;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRideDetails;
import via.rider.frontend.request.api.PrescheduledRecurringSeriesRequest2;
import via.rider.frontend.response.ValidatePrescheduledRideResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class ValidatePrescheduledRideRequest extends RiderBaseRequest<ValidatePrescheduledRideResponse, PrescheduledRecurringSeriesRequest2> {

    public ValidatePrescheduledRideRequest(WhoAmI who, Long cityId, PrescheduledRecurringSeriesRideDetails rideDetails, PrescheduledRecurringSeriesDetails prescheduledRecurringSeriesDetails,
                                           Long manualOneWayQuoteId, Long manualRoundTripQuoteId, ClientInfo clientInfo, String riderName, String selectedSeatTypeId, ResponseListener<ValidatePrescheduledRideResponse> listener, ErrorListener errorListener) {
        // All nine values are passed in the constructor's own order. The two quote ids are boxed
        // Longs, so null is accepted here, and nothing is checked before the body is built.
        super(new PrescheduledRecurringSeriesRequest2(who, cityId, rideDetails, prescheduledRecurringSeriesDetails, manualOneWayQuoteId, manualRoundTripQuoteId, clientInfo,
                riderName, selectedSeatTypeId), listener, errorListener);
    }

    @NonNull
    @Override
    protected retrofit2.Call<ValidatePrescheduledRideResponse> getCall() {
        // Builds the call from the body stored by the superclass constructor.
        return getViaApi().validateRecurringPreScheduledRide(getRequestBody());
    }
}
