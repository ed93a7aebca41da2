/*
 * Carries the pricing scheme, pricing popup, pricing type and currency from a server reply.
 * Jackson builds it through the annotated constructor, which passes the uuid to BaseResponse and
 * stores the other values unchanged, so absent keys leave their fields null.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.pricing.PriceChange;
import via.rider.frontend.entity.pricing.PricingPopup;
import via.rider.infra.frontend.response.BaseResponse;

public class PricingInfoResponse extends BaseResponse {

    private String mCurrency;
    private PriceChange mScheme;
    private PricingPopup mPopup;
    private String mPricingType;

    @JsonCreator
    public PricingInfoResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("pricing_scheme") PriceChange scheme,
            @JsonProperty("pricing_popup") PricingPopup popup,
            @JsonProperty("pricing_type") String pricingType,
            @JsonProperty("currency") String currency
    ) {
        super(uuid);
        mScheme = scheme;
        mPopup = popup;
        mPricingType = pricingType;
        mCurrency = currency;
    }

    /**
     * Returns the currency key's text exactly as sent; no format check is made, and the value is
     * null when the key is missing.
     */
    public String getCurrency() {
        return mCurrency;
    }

    @JsonProperty("pricing_popup")
    public PricingPopup getPopup() {
        return mPopup;
    }

    @JsonProperty("pricing_type")
    public String getPricingType() {
        return mPricingType;
    }

    /**
     * The JSON key is pricing_scheme even though the type is PriceChange.
     */
    @JsonProperty("pricing_scheme")
    public PriceChange getScheme() {
        return mScheme;
    }

}
