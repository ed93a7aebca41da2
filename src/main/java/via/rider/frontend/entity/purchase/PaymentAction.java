package via.rider.frontend.entity.purchase;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * What a payment is made for; sent to the server and analytics by its value.
 */
public enum PaymentAction {
    ADD_PAYMENT_METHOD("add_payment_method"),
    BOOK_RIDE("book_ride"),
    PURCHASE_CREDIT("purchase_credit"),
    FIRST_RECURRING_PURCHASE_CREDIT("first_recurring_purchase_credit"),
    PURCHASE_TICKET("purchase_ticket"),
    TIP("tip");

    private final String value;

    PaymentAction(String value) {
        this.value = value;
    }

    /**
     * Jackson writes each constant as this string rather than its name; for example,
     * PURCHASE_CREDIT becomes "purchase_credit".
     */
    @JsonValue
    public String toValue() {
        return value;
    }
}
