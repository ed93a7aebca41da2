package via.rider.statemachine.payload

import via.rider.analytics.enums.AccessFromScreenEnum

/**
 * Tells the views what payment or profile action was asked for, from which screen, and how far a
 * profile (persona) change has got.
 */
class PaymentViewPayload(
    val accessFromScreenEnum: AccessFromScreenEnum?,
    val paymentViewAction: PaymentViewAction,
    val personaChangeStatus: PersonaChangeStatus?,
) {
    enum class PaymentViewAction {
        OPEN_PAYMENT,
        CHANGE_PROFILES,
    }

    /**
     * Progress of a profile (persona) change. personaChangeStatus is nullable, so a payload may
     * carry no status.
     */
    enum class PersonaChangeStatus {
        PENDING,
        SENT,
        SUCCESS,
    }
}
