/*
 * Loads details for one feedback entry. Identity, rider id, an optional message, client info and
 * the feedback id become a RideExplanationRequest, which getCall sends to getRideFeedbackDetails.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.api.RideExplanationRequest;
import via.rider.frontend.response.RideFeedbackDetailsResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class RideFeedbackDetailsRequest extends RiderBaseRequest<RideFeedbackDetailsResponse, RideExplanationRequest> {

    public RideFeedbackDetailsRequest(WhoAmI whoAmI,
                                      Long riderId,
                                      String optionalMessage,
                                      ClientInfo clientInfo,
                                      Long feedbackId,
                                      ResponseListener<RideFeedbackDetailsResponse> responseListener,
                                      ErrorListener errorListener) {
        // optionalMessage carries no @Nullable mark yet is passed through untouched. It sits
        // between rider id and client info, exactly as this constructor lists them, and the
        // feedback id stays last.
        super(new RideExplanationRequest(whoAmI, riderId, optionalMessage, clientInfo, feedbackId), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<RideFeedbackDetailsResponse> getCall() {
        return getViaApi().getRideFeedbackDetails(getRequestBody());
    }

}
