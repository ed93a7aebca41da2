/*
 * Defines the book-return click event, which carries a PrescheduledRecurringRideResponse and is
 * supported only in PrescheduleState.
 */
package via.rider.statemachine.events.proposal.preschedule

import via.rider.frontend.response.PrescheduledRecurringRideResponse
import via.rider.statemachine.states.proposal.ProposalState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState
import via.statemachine.Event

class ClickBookReturnEvent : Event<PrescheduledRecurringRideResponse>() {

    override fun getPayloadClassType(): Class<*> {
        return PrescheduledRecurringRideResponse::class.java
    }

    /**
     * The return type allows any ProposalState class, but the list holds only PrescheduleState.
     */
    override fun getSupportedCurrentStates(): List<Class<out ProposalState<*>>> {
        return listOf(PrescheduleState::class.java)
    }
}
