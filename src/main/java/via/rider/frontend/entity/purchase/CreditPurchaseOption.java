/*
 * Describes one credit package that can be bought, as JSON fields mapped by Jackson: an id, two
 * amounts with a currency, and several text variants. The constructor reads each value by its key
 * and the getters write it back under the same key, so the object round-trips.
 */
package via.rider.frontend.entity.purchase;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A ride credit package the rider can buy.
 */
public class CreditPurchaseOption implements Serializable {

    /**
     * Every numeric field is a boxed Integer, so a missing key gives null, not 0. Unboxing such a
     * value, as in int x = getId(), throws NullPointerException.
     */
    private final Integer id;
    /**
     * The granted and paid amounts are stored separately, and nothing here relates them. A display
     * that needs the difference must compute it; for example, 2500 granted for 2000 paid gives
     * 500.
     */
    private final Integer amountGrantedInCents;
    private final Integer amountToPayInCents;
    /**
     * The currency is kept as the raw string sent, with no check against a list of currencies.
     */
    private final String currency;
    private final String optionExplanation;
    /**
     * The _new text variants are separate keys stored next to the plain ones. The class picks
     * neither, so the caller chooses which to show and must handle either being null.
     */
    private final String optionExplanationNew;
    private final String optionBody;
    private final String optionBodyNew;
    private final String optionConfirmation;

    @JsonCreator
    public CreditPurchaseOption(@JsonProperty("id") Integer id,
                                @JsonProperty("amount_granted_in_cents") Integer amountGrantedInCents,
                                @JsonProperty("amount_to_pay_in_cents") Integer amountToPayInCents,
                                @JsonProperty("currency") String currency,
                                @JsonProperty("option_explanation") String optionExplanation,
                                @JsonProperty("option_explanation_new") String optionExplanationNew,
                                @JsonProperty("option_body") String optionBody,
                                @JsonProperty("option_body_new") String optionBodyNew,
                                @JsonProperty("option_confirmation") String optionConfirmation) {
        this.id = id;
        this.amountGrantedInCents = amountGrantedInCents;
        this.amountToPayInCents = amountToPayInCents;
        this.currency = currency;
        this.optionExplanation = optionExplanation;
        this.optionExplanationNew = optionExplanationNew;
        this.optionBody = optionBody;
        this.optionBodyNew = optionBodyNew;
        this.optionConfirmation = optionConfirmation;
    }

    @JsonProperty("id")
    public Integer getId() {
        return id;
    }

    @JsonProperty("amount_granted_in_cents")
    public Integer getAmountGrantedInCents() {
        return amountGrantedInCents;
    }

    @JsonProperty("amount_to_pay_in_cents")
    public Integer getAmountToPayInCents() {
        return amountToPayInCents;
    }

    @JsonProperty("currency")
    public String getCurrency() {
        return currency;
    }

    @JsonProperty("option_explanation")
    public String getOptionExplanation() {
        return optionExplanation;
    }

    @JsonProperty("option_explanation_new")
    public String getOptionExplanationNew() {
        return optionExplanationNew;
    }

    @JsonProperty("option_body")
    public String getOptionBody() {
        return optionBody;
    }

    @JsonProperty("option_body_new")
    public String getOptionBodyNew() {
        return optionBodyNew;
    }

    @JsonProperty("option_confirmation")
    public String getOptionConfirmation() {
        return optionConfirmation;
    }
}
