/*
 * Immutable Jackson model that wraps one PricingBreakdown, read from and written to
 * "pricing_breakdown".
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.ride.PricingBreakdown;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * The price breakdown of a proposal.
 */
public class PriceBreakdownResponse extends BaseResponse {

    /**
     * Null when "pricing_breakdown" is absent; no field of the breakdown is checked here.
     */
    private final PricingBreakdown pricingBreakdown;

    @JsonCreator
    public PriceBreakdownResponse(@JsonProperty("uuid") String uuid,
                                  @JsonProperty("pricing_breakdown") PricingBreakdown pricingBreakdown) {
        super(uuid);
        this.pricingBreakdown = pricingBreakdown;
    }

    @JsonProperty("pricing_breakdown")
    public PricingBreakdown getPricingBreakdown() {
        return pricingBreakdown;
    }
}
