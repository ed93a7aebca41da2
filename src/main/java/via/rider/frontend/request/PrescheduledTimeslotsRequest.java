/*
 * Fetches prescheduled time slots for a trip between two points. Identity, rider id, client info,
 * origin, destination and an optional time zone form a CustomDailyRequest body, which getCall
 * sends to getPrescheduledTimeslots.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import retrofit2.Call;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.request.api.CustomDailyRequest;
import via.rider.frontend.response.PrescheduledTimeslotsResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class PrescheduledTimeslotsRequest extends RiderBaseRequest<PrescheduledTimeslotsResponse, CustomDailyRequest> {

    public PrescheduledTimeslotsRequest(WhoAmI whoAmI,
                                        Long riderId,
                                        ClientInfo clientInfo,
                                        LatLng originLatLng,
                                        LatLng destinationLatLng,
                                        @Nullable String timeZone,
                                        ResponseListener<PrescheduledTimeslotsResponse> responseListener,
                                        ErrorListener errorListener) {
        // timeZone is the only parameter marked @Nullable, so callers may leave it null and it
        // reaches the body unchanged. The two coordinates carry no such mark and are passed as
        // given, origin before destination.
        super(new CustomDailyRequest(whoAmI, riderId, clientInfo, originLatLng, destinationLatLng, timeZone), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<PrescheduledTimeslotsResponse> getCall() {
        return getViaApi().getPrescheduledTimeslots(getRequestBody());
    }

}
