/*
 * Wraps a trimmed security code whose required length comes from a card type, which stays UNKNOWN
 * until setCardType is called.
 */
package via.rider.creditcard.input;

import android.text.TextUtils;

import com.braintreepayments.cardform.utils.CardType;

import via.rider.components.payment.creditcard.CreditInput;

public class SecurityCodeField implements CreditInput {
    private String value;
    private CardType cardType = CardType.UNKNOWN;

    public SecurityCodeField(String value) {
        this.value = value.trim();
    }

    @Override
    public boolean isEmpty() {
        // isEmpty and isValid both hold only when the length equals the current type's security
        // code length exactly, so setCardType must run before checking.
        return !TextUtils.isEmpty(value) && value.length() == cardType.getSecurityCodeLength();
    }

    @Override
    public String getText() {
        return value;
    }

    public void setCardType(CardType cardType) {
        this.cardType = cardType;
    }

    @Override
    public boolean isValid() {
        return isEmpty();
    }

    @Override
    public String toString(){
        return value;
    }
}
