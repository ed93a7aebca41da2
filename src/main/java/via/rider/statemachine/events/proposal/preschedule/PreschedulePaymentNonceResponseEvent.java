package via.rider.statemachine.events.proposal.preschedule;

import java.util.Arrays;
import java.util.List;

import via.rider.frontend.entity.payment.PaymentMethodNonce2;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleRequestingPaymentNonceState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * This Event is emitted once the request for nonce (for preschedule use case) has finished
 */

public class PreschedulePaymentNonceResponseEvent extends Event<PaymentMethodNonce2> {

    @Override
    public Class getPayloadClassType() {
        // The payload is the PaymentMethodNonce2 produced by the nonce request for the preschedule
        // flow.
        return PaymentMethodNonce2.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // Only accepted while the nonce request state is current, so the response must arrive
        // before the machine leaves PrescheduleRequestingPaymentNonceState.
        return Arrays.asList(PrescheduleRequestingPaymentNonceState.class);
    }
}
