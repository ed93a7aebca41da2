/*
 * Defines a button-click event that carries no payload and is accepted in PrescheduleState and in
 * ProposalState.
 */
package via.rider.statemachine.events.proposal

import via.rider.statemachine.states.proposal.ProposalState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState
import via.statemachine.Event

class SetTimeSlotsButtonClickEvent : Event<Void>() {

    /**
     * The payload type is null because the type argument is Void, so no payload object is
     * expected.
     */
    override fun getPayloadClassType(): Class<*>? {
        return null
    }

    /**
     * This return type compiles only if PrescheduleState is a subtype of ProposalState.
     */
    override fun getSupportedCurrentStates(): List<Class<out ProposalState<*>>> {
        return mutableListOf(
            PrescheduleState::class.java,
            ProposalState::class.java
        )
    }
}
