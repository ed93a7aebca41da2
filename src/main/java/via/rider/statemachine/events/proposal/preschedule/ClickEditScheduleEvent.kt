/*
 * Defines the edit-schedule click event, which has no payload (Void, with a null payload class)
 * and names ProposalState as its only supported state.
 */
package via.rider.statemachine.events.proposal.preschedule

import via.rider.statemachine.states.proposal.ProposalState
import via.statemachine.Event

class ClickEditScheduleEvent : Event<Void>() {

    override fun getPayloadClassType(): Class<*>? {
        return null
    }

    override fun getSupportedCurrentStates(): List<Class<out ProposalState<*>>> {
        return listOf(ProposalState::class.java)
    }
}
