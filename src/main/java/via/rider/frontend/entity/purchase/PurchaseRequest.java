/*
 * Bundles a purchase id with a payment action and a payment method type, each set once in the
 * constructor and held in a final field. Getters expose each value under its snake_case JSON key.
 */
package via.rider.frontend.entity.purchase;

import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.payment.PaymentMethodType;

/**
 * An entity for a purchase request.
 */
public class PurchaseRequest {
    private final String purchaseId;
    private final PaymentAction paymentAction;
    private final PaymentMethodType paymentMethodType;

    /**
     * No argument is validated, so a null id or a null enum value is stored as given and later
     * returned by its getter.
     */
    public PurchaseRequest(@JsonProperty("purchase_id") String purchaseId,
                           @JsonProperty("payment_action") PaymentAction paymentAction,
                           @JsonProperty("payment_method_type") PaymentMethodType paymentMethodType) {
        this.purchaseId = purchaseId;
        this.paymentAction = paymentAction;
        this.paymentMethodType = paymentMethodType;
    }

    @JsonProperty("payment_action")
    public PaymentAction getPaymentAction() {
        return paymentAction;
    }

    @JsonProperty("payment_method_type")
    public PaymentMethodType getPaymentMethodType() {
        return paymentMethodType;
    }

    @JsonProperty("purchase_id")
    public String getPurchaseId() {
        return purchaseId;
    }
}
