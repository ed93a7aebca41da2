/*
 * Defines the negative-button event for the acceptance-refused error, with an Any payload.
 */
package via.rider.statemachine.events.proposal.error.actions

import via.rider.statemachine.states.proposal.error.AcceptProposalAcceptanceRefusedErrorState
import via.statemachine.Event

class AcceptProposalAcceptanceRefusedErrorNegativeBtnEvent : Event<Any>() {
    override fun getPayloadClassType(): Class<*> {
        return Any::class.java
    }

    /**
     * The only supported state is AcceptProposalAcceptanceRefusedErrorState, so the event names no
     * other state.
     */
    override fun getSupportedCurrentStates(): List<Class<AcceptProposalAcceptanceRefusedErrorState>> {
        return arrayListOf(AcceptProposalAcceptanceRefusedErrorState::class.java)
    }
}
