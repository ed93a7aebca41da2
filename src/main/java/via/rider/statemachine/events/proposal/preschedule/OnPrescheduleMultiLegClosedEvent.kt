/*
 * Defines an open event for closing a multi-leg preschedule proposal, with an Any payload. Its
 * only supported state is PrescheduleMultilegProposalState, and subclasses may override it.
 */
package via.rider.statemachine.events.proposal.preschedule

import via.rider.statemachine.states.proposal.preschedule.PrescheduleMultilegProposalState
import via.statemachine.Event
import via.statemachine.State

open class OnPrescheduleMultiLegClosedEvent : Event<Any>() {
    override fun getPayloadClassType(): Class<*> {
        return Any::class.java
    }

    override fun getSupportedCurrentStates(): List<Class<out State<*>>> {
        return listOf(PrescheduleMultilegProposalState::class.java)
    }
}
