package via.rider.model;

import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.person.PersonaInfo;

/**
 * A profile (persona) the rider can pay with, and its payment method; the method is null when
 * none is set.
 */
public class ProfileItem {

    private final PaymentMethodDetails paymentMethodDetails;
    private final PersonaInfo personaInfo;

    public ProfileItem(PaymentMethodDetails paymentMethodDetails, PersonaInfo personaInfo) {
        this.paymentMethodDetails = paymentMethodDetails;
        this.personaInfo = personaInfo;
    }

    /**
     * May be null; callers must handle a persona with no payment method.
     */
    public PaymentMethodDetails getPaymentMethodDetails() {
        return paymentMethodDetails;
    }

    public PersonaInfo getPersonaInfo() {
        return personaInfo;
    }
}
