/*
 * Submits a promo code for the asking rider, with asker, city and client details held by
 * BaseRequest2. Every request also reports WAV multi-city support as true.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class PromoCodeRequest extends BaseRequest2 {

    private String promoCode;
    /**
     * Fixed at true, final and without a setter, so wav_multi_city_support is written as true on
     * every request. It is not read from the constructor.
     */
    private final boolean mSupportWavMulticity = true;

    @JsonCreator
    public PromoCodeRequest(@JsonProperty("whos_asking") WhoAmI whosAsking,
                            @JsonProperty("city_id") Long cityId,
                            @JsonProperty("promo_code") String promoCode,
                            @JsonProperty("client_details") ClientInfo clientDetails) {
        super(whosAsking, cityId, clientDetails);

        this.promoCode = promoCode;
    }

    @JsonProperty("promo_code")
    public String getPromoCode() {
        return promoCode;
    }

    @JsonProperty("wav_multi_city_support")
    public boolean isSupportWavMulticity() {
        return mSupportWavMulticity;
    }
}
