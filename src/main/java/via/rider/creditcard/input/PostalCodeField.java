/*
 * Wraps a trimmed postal code, which is valid at one to eight characters and counts as empty only
 * at exactly eight.
 */
package via.rider.creditcard.input;

import android.text.TextUtils;

import via.rider.components.payment.creditcard.CreditInput;

public class PostalCodeField implements CreditInput {
    private String value;

    public PostalCodeField(String value) {
        // Because of this trim, a null value throws and surrounding spaces never count toward the
        // length.
        this.value = value.trim();
    }

    @Override
    public boolean isEmpty() {
        return !TextUtils.isEmpty(value) && value.length()==8 ;
    }

    @Override
    public String getText() {
        return value;
    }

    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(value) && value.length()>=1 && value.length()<=8;
    }

    @Override
    public String toString(){
        return value;
    }
}
