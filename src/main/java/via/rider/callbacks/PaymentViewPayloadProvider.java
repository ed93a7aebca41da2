/*
 * Lets a caller pull a PaymentViewPayload on demand rather than receive it.
 */
package via.rider.callbacks;

import via.rider.statemachine.payload.PaymentViewPayload;

public interface PaymentViewPayloadProvider {

    public PaymentViewPayload getPaymentViewPayload();
}
