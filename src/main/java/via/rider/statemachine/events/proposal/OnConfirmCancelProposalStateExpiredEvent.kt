/*
 * Defines the expiry event for the cancel-confirmation step, with a RideProposalContainer payload
 * and the supported states Event already defines.
 */
package via.rider.statemachine.events.proposal

import via.rider.frontend.entity.ride.RideProposalContainer
import via.statemachine.Event

class OnConfirmCancelProposalStateExpiredEvent: Event<RideProposalContainer>() {

    override fun getPayloadClassType(): Class<*> {
        return RideProposalContainer::class.java
    }
}
