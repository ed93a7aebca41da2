package via.rider.statemachine.events.proposal;

import via.rider.frontend.entity.payment.PaymentMethodNonce2;
import via.statemachine.Event;

/**
 * Event carrying a PaymentMethodNonce2 payload.
 */
public class PaymentNonceResponseEvent extends Event<PaymentMethodNonce2> {
    @Override
    public Class getPayloadClassType() {
        return PaymentMethodNonce2.class;
    }
}
