/*
 * Describes one subscription offered for sale. Jackson maps it field by field from JSON through
 * the @JsonCreator constructor, and the getters write it back under the same snake_case keys. It
 * carries the price, currency, tax flag, display texts, a color and an image URL, and holds no
 * logic.
 */
package via.rider.frontend.entity.purchase;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A subscription the rider can buy, as listed for purchase.
 */
public class SubscriptionPurchaseOption implements Serializable {

    /**
     * This is a boxed Integer, so a missing id is null, and unboxing it throws
     * NullPointerException.
     */
    private final Integer id;
    private final String optionExplanation;
    private final String optionBody;
    private final String optionBodyNew;
    /**
     * This is also boxed. The price is stored as sent, with no currency conversion or rounding
     * here.
     */
    private final Integer amountToPayInCents;
    private final String currency;
    /**
     * This Boolean has three states: true, false, or null when includes_tax is absent. A check
     * written as if (getIncludesTax()) throws NullPointerException on null, while
     * Boolean.TRUE.equals(getIncludesTax()) treats null as false.
     */
    private final Boolean includesTax;
    /**
     * The color is kept as a raw string, and parsing it into a color value is left to the caller.
     */
    private final String color;
    private final String headerImageUrl;

    @JsonCreator
    public SubscriptionPurchaseOption(@JsonProperty("id") Integer id,
                                      @JsonProperty("option_explanation") String optionExplanation,
                                      @JsonProperty("option_body") String optionBody,
                                      @JsonProperty("option_body_new") String optionBodyNew,
                                      @JsonProperty("amount_to_pay_in_cents") Integer amountToPayInCents,
                                      @JsonProperty("currency") String currency,
                                      @JsonProperty("includes_tax") Boolean includesTax,
                                      @JsonProperty("color") String color,
                                      @JsonProperty("header_image_url") String headerImageUrl) {
        this.id = id;
        this.optionExplanation = optionExplanation;
        this.optionBody = optionBody;
        this.optionBodyNew = optionBodyNew;
        this.amountToPayInCents = amountToPayInCents;
        this.currency = currency;
        this.includesTax = includesTax;
        this.color = color;
        this.headerImageUrl = headerImageUrl;
    }

    @JsonProperty("id")
    public Integer getId() {
        return id;
    }

    @JsonProperty("option_explanation")
    public String getOptionExplanation() {
        return optionExplanation;
    }

    @JsonProperty("option_body")
    public String getOptionBody() {
        return optionBody;
    }

    @JsonProperty("option_body_new")
    public String getOptionBodyNew() {
        return optionBodyNew;
    }

    @JsonProperty("amount_to_pay_in_cents")
    public Integer getAmountToPayInCents() {
        return amountToPayInCents;
    }

    @JsonProperty("currency")
    public String getCurrency() {
        return currency;
    }

    @JsonProperty("includes_tax")
    public Boolean getIncludesTax() {
        return includesTax;
    }

    @JsonProperty("color")
    public String getColor() {
        return color;
    }

    @JsonProperty("header_image_url")
    public String getHeaderImageUrl() {
        return headerImageUrl;
    }
}
