/*
 * Defines the event for rejected terms and conditions, which declares RideProposalContainer as its
 * payload type and marks the payload as required.
 */
package via.rider.statemachine.events.proposal

import via.rider.frontend.entity.ride.RideProposalContainer
import via.statemachine.Event

class TermsAndConditionsRejectedEvent : Event<RideProposalContainer>() {

    override fun isPayloadRequired(): Boolean {
        return true
    }

    override fun getPayloadClassType(): Class<*> {
        return RideProposalContainer::class.java
    }

}
