package via.rider.frontend.entity.history;

/**
 * The kind of a payment history event.
 */
public enum PaymentEventType {
    RIDE,
    RIDE_CANCEL,
    RIDE_NO_SHOW,
    RIDE_PASSENGER_COUNT_CHANGE,
    REFUND
}
