package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.request.api.PoiTimetableRequest;
import via.rider.frontend.response.PublicTransportTimetableResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * This class is for constructing the request to send to server to get public transportation's details
 */
public class PublicTransportTimetableRequest extends RiderBaseRequest<PublicTransportTimetableResponse, PoiTimetableRequest> {
    /**
     * Class Constructor
     *
     * @param poiTimetableRequest Poi details
     * @param responseListener    Successful ResponseListener
     * @param errorListener       Error listener
     */
    public PublicTransportTimetableRequest(PoiTimetableRequest poiTimetableRequest, ResponseListener<PublicTransportTimetableResponse> responseListener,
                                           ErrorListener errorListener) {
        // The caller's PoiTimetableRequest is sent unchanged, and this class adds no fields.
        super(poiTimetableRequest, responseListener, errorListener);
    }

    @Override
    @NonNull
    protected Call<PublicTransportTimetableResponse> getCall() {
        // Sends the body to getPublicTransportTimetable.
        return getViaApi().getPublicTransportTimetable(getRequestBody());
    }
}
