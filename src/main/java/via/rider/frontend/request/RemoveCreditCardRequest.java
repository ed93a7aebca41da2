package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.api.CardRequest;
import via.rider.frontend.response.DefaultCreditCardResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Remove credit card request to remove saved credit card
 */
public class RemoveCreditCardRequest extends RiderBaseRequest<DefaultCreditCardResponse, CardRequest> {
    /**
     * Class constructor with request details
     *
     * @param whoAmI           Information about the user
     * @param cardId           Saved credit card ID
     * @param riderId          User's rider ID
     * @param clientInfo       Client platform details
     * @param responseListener Successful listener
     * @param errorListener    Error listener
     */
    public RemoveCreditCardRequest(WhoAmI whoAmI, long cardId, Long riderId, ClientInfo clientInfo, ResponseListener<DefaultCreditCardResponse> responseListener,
                                   ErrorListener errorListener) {
        // cardId is a primitive long, so it can never be null, while riderId may be null.
        // CardRequest takes cardId before riderId.
        super(new CardRequest(whoAmI, cardId, riderId, clientInfo), responseListener, errorListener);
    }

    @Override
    @NonNull
    protected Call<DefaultCreditCardResponse> getCall() {
        // Sends the stored body to removeCreditCard.
        return getViaApi().removeCreditCard(getRequestBody());
    }
}
