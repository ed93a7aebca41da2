/*
 * The constructor wraps the promo code with identity, city and client info in a PromoCodeRequest.
 * getCall submits it through usePromoCode.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import via.rider.frontend.request.api.PromoCodeRequest;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.response.UsePromoCodeResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Redeems a promo code for the rider.
 */
public class UsePromoCodeRequest extends RiderBaseRequest<UsePromoCodeResponse, PromoCodeRequest> {

    public UsePromoCodeRequest(WhoAmI who, Long cityId, String promoCode, ClientInfo clientInfo,
              ResponseListener<UsePromoCodeResponse> listener, ErrorListener errorListener) {
        // The code string is passed on without trimming or checks, so validation is left to the
        // server.
        super(new PromoCodeRequest(who, cityId, promoCode, clientInfo), listener, errorListener);
    }

    @NonNull
    @Override
    protected retrofit2.Call<UsePromoCodeResponse> getCall() {
        // A rejected code comes back through NetworkErrorParser as InvalidPromoCode.
        return getViaApi().usePromoCode(getRequestBody());
    }
}
