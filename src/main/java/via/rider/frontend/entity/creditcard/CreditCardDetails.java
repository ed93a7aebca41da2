/*
 * Immutable JSON envelope that pairs the encrypted card fields with the plain-text fields, under
 * the keys encrypted_card_details and viewable_card_details. Jackson builds it through the
 * constructor and writes it through the getters under the same keys.
 */
package via.rider.frontend.entity.creditcard;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A credit card as sent to the server: its encrypted number and codes, and the details the rider may see.
 */
public class CreditCardDetails implements Serializable {

    /**
     * Holds only strings that are already encrypted; this class neither encrypts nor decrypts
     * them.
     */
    private final EncryptedCardDetails encryptedCardDetails;
    /**
     * Either part is null if its key is missing from the JSON.
     */
    private final ViewableCardDetails viewableCardDetails;

    @JsonCreator
    public CreditCardDetails(@JsonProperty("encrypted_card_details") EncryptedCardDetails encryptedCardDetails,
                             @JsonProperty("viewable_card_details") ViewableCardDetails viewableCardDetails) {
        this.encryptedCardDetails = encryptedCardDetails;
        this.viewableCardDetails = viewableCardDetails;
    }

    @JsonProperty("encrypted_card_details")
    public EncryptedCardDetails getEncryptedCardDetails() {
        return encryptedCardDetails;
    }

    @JsonProperty("viewable_card_details")
    public ViewableCardDetails getViewableCardDetails() {
        return viewableCardDetails;
    }
}
