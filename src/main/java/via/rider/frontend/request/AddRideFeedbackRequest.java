/*
 * Submits feedback on a ride. The rider, city, feedback and client info go into a FeedbackRequest
 * body, which getCall sends to the addRideFeedback endpoint, with results going to the supplied
 * listeners.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.ride.RideFeedback;
import via.rider.frontend.request.api.FeedbackRequest;
import via.rider.frontend.response.AddRideFeedbackResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class AddRideFeedbackRequest extends RiderBaseRequest<AddRideFeedbackResponse, FeedbackRequest> {

    public AddRideFeedbackRequest(WhoAmI who, Long cityId, RideFeedback rideFeedback, ClientInfo clientInfo,
                                  ResponseListener<AddRideFeedbackResponse> listener, ErrorListener errorListener) {
        // No retry policy is set here, unlike AddPersonaRequest.
        super(new FeedbackRequest(who, cityId, rideFeedback, clientInfo), listener, errorListener);

    }

    @Override
    protected @NonNull
    retrofit2.Call<AddRideFeedbackResponse> getCall() {
        // Builds the call from the body stored by the superclass constructor.
        return getViaApi().addRideFeedback(getRequestBody());
    }
}
