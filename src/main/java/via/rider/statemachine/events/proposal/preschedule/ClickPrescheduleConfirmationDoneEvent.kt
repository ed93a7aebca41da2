/*
 * Defines the event for finishing the preschedule confirmation. It carries a
 * PrescheduledConfirmationType value and names PrescheduleState as its only supported state.
 */
package via.rider.statemachine.events.proposal.preschedule

import via.rider.frontend.entity.ride.PrescheduledConfirmationType
import via.rider.statemachine.states.proposal.ProposalState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState
import via.statemachine.Event

class ClickPrescheduleConfirmationDoneEvent : Event<PrescheduledConfirmationType>() {

    override fun getPayloadClassType(): Class<*> {
        return PrescheduledConfirmationType::class.java
    }

    /**
     * The return type is widened to ProposalState classes, but the list contains PrescheduleState
     * alone.
     */
    override fun getSupportedCurrentStates(): List<Class<out ProposalState<*>>> {
        return listOf(PrescheduleState::class.java)
    }
}
