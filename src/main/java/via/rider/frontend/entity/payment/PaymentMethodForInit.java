/*
 * Carries a payment method to be sent to the server. Jackson serializes it under the snake_case
 * keys on the getters and can read it back through the @JsonCreator constructor. The full
 * constructor sets every field, while the two-argument one fills only the type and nonce and
 * leaves the rest null or false. getVoucherCode reads the same nonce field and is kept out of the
 * JSON.
 */
package via.rider.frontend.entity.payment;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import via.rider.frontend.entity.creditcard.CreditCardDetails;

/**
 * A payment method the rider adds or sets up, as sent to the server: its type and provider,
 * the card details or provider nonce, and the fields the provider asked for. For a voucher the
 * voucher code is sent as the nonce.
 */
public class PaymentMethodForInit implements Serializable {

    private final PaymentMethodType paymentMethod;
    private final String paymentProvider;
    private final CreditCardDetails creditCardDetails;
    /**
     * This is a boxed Boolean, so it can stay null. In contrast, skip3DS and
     * genericNativePaymentMethod are primitives and fall back to false.
     */
    private final Boolean isDefault;
    private final Long paymentMethodId;
    private final String nonce;
    private final String payeeId;
    private final String paymentMethodVisibleData;
    private final boolean skip3DS;
    private final boolean genericNativePaymentMethod;
    /**
     * Each map holds one set of string keys and values. The list is stored and returned as given,
     * without a copy, and is null when absent.
     */
    private final ArrayList<Map<String, String>> dynamicInputFields;

    @JsonCreator
    public PaymentMethodForInit(@JsonProperty("payment_method") PaymentMethodType paymentMethod,
                                @JsonProperty("payment_provider") String paymentProvider,
                                @JsonProperty("credit_card_details") CreditCardDetails creditCardDetails,
                                @JsonProperty("is_default") Boolean isDefault,
                                @JsonProperty("payment_method_id") Long paymentMethodId,
                                @JsonProperty("nonce") String nonce,
                                @JsonProperty("payee_id") String payeeId,
                                @JsonProperty("payment_method_visible_data") String paymentMethodVisibleData,
                                @JsonProperty("skip_3ds") boolean skip3DS,
                                @JsonProperty("generic_native_payment_method") boolean genericNativePaymentMethod,
                                @JsonProperty("dynamic_input_fields") ArrayList<Map<String, String>> dynamicInputFields) {
        this.paymentMethod = paymentMethod;
        this.paymentProvider = paymentProvider;
        this.creditCardDetails = creditCardDetails;
        this.isDefault = isDefault;
        this.paymentMethodId = paymentMethodId;
        this.nonce = nonce;
        this.payeeId = payeeId;
        this.paymentMethodVisibleData = paymentMethodVisibleData;
        this.skip3DS = skip3DS;
        this.genericNativePaymentMethod = genericNativePaymentMethod;
        this.dynamicInputFields = dynamicInputFields;
    }

    /**
     * A shortcut for a method given only by type and nonce, as used for a voucher whose code
     * travels as the nonce. For example, new PaymentMethodForInit(type, "CODE") gives "CODE" from
     * both getNonce() and getVoucherCode(), null from isDefault() and getDynamicInputFields(), and
     * false from shouldSkip3DS().
     */
    public PaymentMethodForInit(PaymentMethodType paymentMethod, String nonce) {
        this(paymentMethod, null, null, null, null, nonce, null, null, false, false, null);
    }

    @JsonProperty("payment_method")
    public PaymentMethodType getPaymentMethod() {
        return paymentMethod;
    }

    @JsonProperty("payment_provider")
    public String getPaymentProvider() {
        return paymentProvider;
    }

    @JsonProperty("credit_card_details")
    public CreditCardDetails getCreditCardDetails() {
        return creditCardDetails;
    }

    @JsonProperty("is_default")
    public Boolean isDefault() {
        return isDefault;
    }

    @JsonProperty("payment_method_id")
    public Long getPaymentMethodId() {
        return paymentMethodId;
    }

    @JsonProperty("nonce")
    public String getNonce() {
        return nonce;
    }

    @JsonProperty("payee_id")
    public String getPayeeId() {
        return payeeId;
    }

    @JsonProperty("payment_method_visible_data")
    public String getPaymentMethodVisibleData() {
        return paymentMethodVisibleData;
    }

    /**
     * This is not a bean-style name, so only the annotation makes Jackson write the value as
     * skip_3ds.
     */
    @JsonProperty("skip_3ds")
    public boolean shouldSkip3DS() {
        return skip3DS;
    }

    @JsonProperty("generic_native_payment_method")
    public boolean isGenericNativePaymentMethod() {
        return genericNativePaymentMethod;
    }

    @JsonProperty("dynamic_input_fields")
    public ArrayList<Map<String, String>> getDynamicInputFields() {
        return dynamicInputFields;
    }

    /**
     * The voucher code of a voucher payment method, which travels as its nonce.
     */
    @JsonIgnore
    public String getVoucherCode() {
        // @JsonIgnore keeps this out of the JSON, so the value is not written a second time next
        // to nonce. It is null whenever nonce is.
        return nonce;
    }
}
