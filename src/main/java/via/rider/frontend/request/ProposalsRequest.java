package via.rider.frontend.request;

import androidx.annotation.NonNull;

import java.util.Map;

import retrofit2.Call;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.ride.RideRequest;
import via.rider.frontend.request.api.RideProposalRequest;
import via.rider.frontend.response.ProposalResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * This class is for constructing the request to receive proposals and pricing.
 */
public class ProposalsRequest extends RiderBaseRequest<ProposalResponse, RideProposalRequest> {

    /**
     * Class Constructor
     *
     * @param whoAmI              Disclosure information about the user
     * @param riderId         User's country carrier ID
     * @param rideRequest         Ride Request
     * @param clientInfo          Platform details
     * @param responseListener    (or Network callback) listener where the response will be received
     */
    public ProposalsRequest(WhoAmI whoAmI, Long riderId, RideRequest rideRequest, Long isLGBT, ClientInfo clientInfo, boolean isFetchSubscriptionInfo,
                            Boolean isAccessibilitySelected, Map<String, ?> additionalParams, Boolean isPooling, Boolean isTaxisharing,
                            Boolean isVirtualStops, Boolean isOnDemandIntermodal, Boolean isCarPooling, Boolean isBike,
                            ResponseListener<ProposalResponse> responseListener,
                            ErrorListener errorListener) {
        // All flags and additionalParams go to RideProposalRequest in the order received. Several
        // Boolean parameters sit next to each other, so a reorder still compiles but sends the
        // wrong flags. The Boolean flags are objects and may be null, while
        // isFetchSubscriptionInfo is a primitive and always has a value.
        super(new RideProposalRequest(whoAmI, riderId, rideRequest, isLGBT, clientInfo, isFetchSubscriptionInfo, isAccessibilitySelected,
                        additionalParams, isPooling, isTaxisharing, isVirtualStops, isOnDemandIntermodal, isCarPooling, isBike),
                responseListener, errorListener);
    }

    @Override
    @NonNull
    protected Call<ProposalResponse> getCall() {
        // Sends the proposal body to getProposals.
        return getViaApi().getProposals(getRequestBody());
    }
}
