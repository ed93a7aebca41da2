/*
 * Defines the event for cancelling a proposal while searching for a driver. It has no payload and
 * names ProposalState as its only supported state.
 */
package via.rider.statemachine.events.proposal.preschedule

import via.rider.statemachine.states.proposal.ProposalState
import via.statemachine.Event

class SearchingForDriverCancelProposalEvent : Event<Void>() {
    override fun getPayloadClassType(): Class<*>? {
        return null
    }

    override fun getSupportedCurrentStates(): List<Class<out ProposalState<*>>> {
        return listOf(ProposalState::class.java)
    }
}
