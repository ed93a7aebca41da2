/*
 * Declares an event carrying a PaymentMethodNonce2 payload, supported with the base State class as
 * its only listed current state.
 */
package via.rider.statemachine.events.proposal;

import java.util.Arrays;
import java.util.List;
import via.rider.frontend.entity.payment.PaymentMethodNonce2;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * Event carrying a PaymentMethodNonce2 payload.
 */
public class PaymentNonceResponseEvent extends Event<PaymentMethodNonce2> {
    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // The fixed-size list from Arrays.asList holds only State.class and cannot be changed in
        // size.
        return Arrays.asList(State.class);
    }

    @Override
    public Class getPayloadClassType() {
        // Runtime class of the PaymentMethodNonce2 payload, needed because the generic argument is
        // erased.
        return PaymentMethodNonce2.class;
    }
}
