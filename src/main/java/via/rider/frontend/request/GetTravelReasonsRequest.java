/*
 * Unlike the other requests here, this one takes a ready-made ClientRequest from the caller and
 * builds nothing itself. getCall sends it through getTravelReasons.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import via.rider.frontend.request.api.ClientRequest;
import via.rider.frontend.response.TravelReasonResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Fetches the travel reasons a rider can pick for a ride.
 */
public class GetTravelReasonsRequest extends RiderBaseRequest<TravelReasonResponse, ClientRequest> {

    public GetTravelReasonsRequest(ClientRequest body, ResponseListener<TravelReasonResponse> listener,
                                   ErrorListener errorListener) {
        // The caller owns the body's contents, because it is passed to the base class as it is.
        super(body, listener, errorListener);
    }

    @NonNull
    @Override
    protected retrofit2.Call<TravelReasonResponse> getCall() {
        // The endpoint receives exactly the body supplied at construction.
        return getViaApi().getTravelReasons(getRequestBody());
    }
}
