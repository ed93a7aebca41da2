/*
 * Immutable JSON value holding a card's displayable facts. Jackson builds it through the
 * constructor and writes it back through the getters under the same snake_case keys. The brand is
 * a CreditCardType enum, which also supplies the string resource for the brand's display name.
 */
package via.rider.frontend.entity.creditcard;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.entity.card.CreditCardType;

/**
 * The parts of a credit card the rider may see: last digits, brand, name and billing zip.
 */
public class ViewableCardDetails implements Serializable {

    /**
     * Kept as a string, so leading zeros such as "0042" are preserved.
     */
    private final String lastFourDigits;
    private final CreditCardType creditCardType;
    private final String cCName;
    private final String billingZip;
    /**
     * A boxed Boolean with three states: true, false, or null when is_default is missing. Callers
     * must handle null before unboxing it.
     */
    private final Boolean isDefault;
    /**
     * Unlike isDefault, this flag and commuterBenefit are primitives, so a missing key reads as
     * false rather than null.
     */
    private final boolean corporateOnly;
    private final boolean commuterBenefit;

    @JsonCreator
    public ViewableCardDetails(@JsonProperty("last_four_digits") String lastFourDigits,
                               @JsonProperty("credit_card_type") CreditCardType creditCardType,
                               @JsonProperty("cc_name") String cCName,
                               @JsonProperty("billing_zip") String billingZip,
                               @JsonProperty("is_default") Boolean isDefault,
                               @JsonProperty("corporate_only") boolean corporateOnly,
                               @JsonProperty("commuter_benefit") boolean commuterBenefit) {
        this.lastFourDigits = lastFourDigits;
        this.creditCardType = creditCardType;
        this.cCName = cCName;
        this.billingZip = billingZip;
        this.isDefault = isDefault;
        this.corporateOnly = corporateOnly;
        this.commuterBenefit = commuterBenefit;
    }

    @JsonProperty("last_four_digits")
    public String getLastFourDigits() {
        return lastFourDigits;
    }

    @JsonProperty("credit_card_type")
    public CreditCardType getCreditCardType() {
        return creditCardType;
    }

    @JsonProperty("cc_name")
    public String getCCName() {
        return cCName;
    }

    @JsonProperty("billing_zip")
    public String getBillingZip() {
        return billingZip;
    }

    /**
     * The getter is named isDefault yet returns Boolean; the JSON key comes from the annotation,
     * not from the bean name.
     */
    @JsonProperty("is_default")
    public Boolean isDefault() {
        return isDefault;
    }

    @JsonProperty("corporate_only")
    public boolean isCorporateOnly() {
        return corporateOnly;
    }

    @JsonProperty("commuter_benefit")
    public boolean isCommuterBenefit() {
        return commuterBenefit;
    }
}
