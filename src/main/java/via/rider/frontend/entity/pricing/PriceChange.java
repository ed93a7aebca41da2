/*
 * Holds one price change as read from JSON, with money amounts kept in whole cents as Long and the
 * three extra multipliers as Float. Jackson builds it through the annotated constructor. Each
 * getter carries the same snake_case key, so serializing an instance writes the keys it was read
 * from. There are no setters, so values stay as deserialized.
 */
package via.rider.frontend.entity.pricing;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A price change entity.
 */
public class PriceChange {
    /**
     * All fields are boxed types, so a key absent from the JSON leaves the field null rather than
     * zero, and unboxing it without a check throws NullPointerException.
     */
    private Long mPriceChangeCents;
    /**
     * The three multipliers are independent fields; no ordering or range rule between them is
     * applied here.
     */
    private Float mFirstExtraPriceMultiplier;
    private Float mSecondExtraPriceMultiplier;
    private Float mThirdExtraPriceMultiplier;
    private String mPriceChangeType;
    private Long mPaymentTypeSurchargeCents;
    private Long mBasePriceCents;
    private Long mId;

    @JsonCreator
    public PriceChange(@JsonProperty("price_change_cents") Long priceChangeCents,
                       @JsonProperty("first_extra_price_multiplier") Float firstExtraPriceMultiplier,
                       @JsonProperty("second_extra_price_multiplier") Float secondExtraPriceMultiplier,
                       @JsonProperty("third_extra_price_multiplier") Float thirdExtraPriceMultiplier,
                       @JsonProperty("price_change_type") String priceChangeType,
                       @JsonProperty("payment_type_surcharge_cents") Long paymentTypeSurchargeCents,
                       @JsonProperty("base_price_cents") Long basePriceCents,
                       @JsonProperty("id") Long id) {
        this.mPriceChangeCents = priceChangeCents;
        this.mFirstExtraPriceMultiplier = firstExtraPriceMultiplier;
        this.mSecondExtraPriceMultiplier = secondExtraPriceMultiplier;
        this.mThirdExtraPriceMultiplier = thirdExtraPriceMultiplier;
        this.mPriceChangeType = priceChangeType;
        this.mPaymentTypeSurchargeCents = paymentTypeSurchargeCents;
        this.mBasePriceCents = basePriceCents;
        this.mId = id;
    }

    @JsonProperty("base_price_cents")
    public Long getBasePriceCents() {
        return mBasePriceCents;
    }

    @JsonProperty("first_extra_price_multiplier")
    public Float getFirstExtraPriceMultiplier() {
        return mFirstExtraPriceMultiplier;
    }

    @JsonProperty("id")
    public Long getId() {
        return mId;
    }

    @JsonProperty("payment_type_surcharge_cents")
    public Long getPaymentTypeSurchargeCents() {
        return mPaymentTypeSurchargeCents;
    }

    @JsonProperty("price_change_cents")
    public Long getPriceChangeCents() {
        return mPriceChangeCents;
    }

    @JsonProperty("price_change_type")
    public String getPriceChangeType() {
        return mPriceChangeType;
    }

    @JsonProperty("second_extra_price_multiplier")
    public Float getSecondExtraPriceMultiplier() {
        return mSecondExtraPriceMultiplier;
    }

    @JsonProperty("third_extra_price_multiplier")
    public Float getThirdExtraPriceMultiplier() {
        return mThirdExtraPriceMultiplier;
    }
}
