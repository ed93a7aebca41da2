/*
 * Passes a PaymentEvent from ride history to a registered listener.
 */
package via.rider.callbacks;

import via.rider.frontend.entity.history.PaymentEvent;

public interface PaymentEventListener {

    void onPaymentEvent(PaymentEvent paymentEvent);
}
