/*
 * Jackson matches JSON strings to these constant names, so renaming a constant changes which value
 * is accepted.
 */
package via.rider.frontend.entity.history;

/**
 * The kind of a payment history event.
 */
public enum PaymentEventType {
    RIDE,
    RIDE_CANCEL,
    RIDE_NO_SHOW,
    RIDE_PASSENGER_COUNT_CHANGE,
    REFUND,
    BONUS,
    COMPENSATION,
    CREDIT_PURCHASE,
    MANUAL_PAYMENT,
    REFERRAL,
    REVOKE,
    REFUND_CREDIT,
    SUBSCRIPTION_PURCHASE,
    SUBSCRIPTION_REFUND,
    TICKETS_PURCHASED,
    TICKETS_ADDED_SCANNED,
    TICKETS_ADDED_MANUALLY
}
