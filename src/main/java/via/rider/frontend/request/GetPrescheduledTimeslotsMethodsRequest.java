/*
 * Asks for the prescheduled timeslot methods for a trip. The constructor combines rider identity
 * with origin and destination coordinates into a TodayNowRequest, and getCall sends that body to
 * getPrescheduledTimeslotsMethods.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.request.api.TodayNowRequest;
import via.rider.frontend.response.PrescheduledTimeslotsMethodsResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class GetPrescheduledTimeslotsMethodsRequest extends RiderBaseRequest<PrescheduledTimeslotsMethodsResponse, TodayNowRequest> {

    public GetPrescheduledTimeslotsMethodsRequest(WhoAmI whoAmI, Long riderId, ClientInfo clientInfo, LatLng origin, LatLng destination,
                                                  ResponseListener<PrescheduledTimeslotsMethodsResponse> responseListener,
                                                  ErrorListener errorListener) {
        // origin and destination are both LatLng and are passed in that order, so swapping them
        // compiles but asks about the reverse trip. Neither is checked for null here.
        super(new TodayNowRequest(whoAmI, riderId, clientInfo, origin, destination), responseListener, errorListener);
    }

    @Override
    @NonNull
    protected Call<PrescheduledTimeslotsMethodsResponse> getCall() {
        return getViaApi().getPrescheduledTimeslotsMethods(getRequestBody());
    }
}
