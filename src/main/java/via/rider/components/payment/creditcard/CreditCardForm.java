/*
 * Holds the state of a card-entry form as four field objects that are replaced, not edited,
 * whenever the matching input changes, plus an optional list of allowed number prefixes and a
 * postal-required flag. The card type comes from the card number field and is pushed into the
 * security code field, so updateCardNumber keeps the code's rules in step with the brand.
 * isFormValid combines each field's own validity, waives the security code for Maestro, and checks
 * the postal code only when postalRequired is set.
 */
package via.rider.components.payment.creditcard;

import com.braintreepayments.cardform.utils.CardType;

import java.util.List;

import via.rider.creditcard.input.CardNumberField;
import via.rider.creditcard.input.ExpiryDateField;
import via.rider.creditcard.input.PostalCodeField;
import via.rider.creditcard.input.SecurityCodeField;

public class CreditCardForm {

    /**
     * Every field starts from empty input, so the getters return non-null objects before any
     * update.
     */
    private ExpiryDateField expiration = new ExpiryDateField("");
    private CardNumberField cardNumber = new CardNumberField("");
    private SecurityCodeField cvv = new SecurityCodeField("");
    private PostalCodeField postalCode = new PostalCodeField("");
    /**
     * Left null until setAllowedPrefixes is called; null or empty makes isCardNumberAllowed return
     * false.
     */
    private List<String> allowedPrefixes;
    private boolean postalRequired = false;

    public ExpiryDateField getExpiration() {
        return expiration;
    }

    public CardNumberField getCardNumber() {
        return cardNumber;
    }

    public SecurityCodeField getCvv() {
        return cvv;
    }

    public CardType getCardType() {
        return cardNumber == null ? CardType.UNKNOWN : cardNumber.getCardType();
    }

    public PostalCodeField getPostalCode() {
        return postalCode;
    }

    /**
     * True when the number starts with any listed prefix. For example, with prefixes "4" and "51",
     * a number starting "5123" matches "51" and returns true, while a number starting "6011"
     * returns false.
     */
    public boolean isCardNumberAllowed() {
        if (allowedPrefixes != null && !allowedPrefixes.isEmpty() && cardNumber != null) {
            String cardNumberValue = cardNumber.getNumber();
            for (String prefix :
                    allowedPrefixes) {
                if (cardNumberValue.startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Maestro is the only brand for which the security code is optional.
     */
    public boolean isCvvRequired() {
        return !getCardType().equals(CardType.MAESTRO);
    }

    public boolean isFormValid() {
        if (postalRequired) {
            return cardNumber != null &&
                    expiration != null &&
                    cvv != null &&
                    postalCode != null &&
                    cardNumber.isValid() &&
                    expiration.isValid() &&
                    (cvv.isValid() || !isCvvRequired()) &&
                    postalCode.isValid();
        } else {
            return cardNumber != null &&
                    expiration != null &&
                    cvv != null &&
                    cardNumber.isValid() &&
                    expiration.isValid() &&
                    (cvv.isValid() || !isCvvRequired());
        }
    }

    public boolean isPostalRequired() {
        return postalRequired;
    }

    public ExpiryDateField updateExpiration(String length, boolean slashPartEntered) {
        // Builds a new expiry field from the given string and the slash flag and stores it in the
        // same expression.
        return expiration = new ExpiryDateField(length, slashPartEntered);
    }

    public CardNumberField updateCardNumber(String input) {
        this.cardNumber = new CardNumberField(input);
        // Re-types the existing code field, so a code entered before the number is then judged by
        // the new brand's rules.
        cvv.setCardType(getCardType());
        return cardNumber;
    }

    public SecurityCodeField updateCvv(String cvv) {
        this.cvv = new SecurityCodeField(cvv);
        // A fresh code field starts without a brand, so it is given the current card type straight
        // away.
        this.cvv.setCardType(getCardType());
        return this.cvv;
    }

    public PostalCodeField updatePostalCode(String postal) {
        this.postalCode = new PostalCodeField(postal);
        return this.postalCode;
    }

    public void setAllowedPrefixes(List<String> allowedPrefixes) {
        this.allowedPrefixes = allowedPrefixes;
    }

    public void setPostalRequired(boolean postalRequired) {
        this.postalRequired = postalRequired;
    }

    @Override
    public String toString() {
        return cardNumber != null ? cardNumber.toString() : "";
    }
}
