/*
 * Pairs a payment nonce string with its PaymentMethodType, exchanged as JSON under the keys nonce
 * and payment_type. Jackson uses the annotated two-argument constructor, and a null nonce is left
 * out of serialized output.
 */
package via.rider.frontend.entity.payment;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Entity class holding a payment nonce and its payment method type.
 */
public class PaymentMethodNonce2 {

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("nonce")
    private String mNonce;
    private PaymentMethodType mPaymentMethodType;

    /**
     * Leaves both fields null, and with no setters they stay that way. Such an instance serializes
     * without nonce and with a null payment_type.
     */
    public PaymentMethodNonce2(){}

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("nonce")
    public String getNonce() {
        return mNonce;
    }

    @JsonProperty("payment_type")
    public PaymentMethodType getPaymentMethodType() {
        return mPaymentMethodType;
    }

    @JsonCreator
    public PaymentMethodNonce2(@JsonProperty("nonce") String nonce,
                               @JsonProperty("payment_type") PaymentMethodType paymentMethodType) {
        mNonce = nonce;
        mPaymentMethodType = paymentMethodType;
    }
}
