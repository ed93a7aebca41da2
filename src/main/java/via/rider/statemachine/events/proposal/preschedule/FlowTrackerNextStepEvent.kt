package via.rider.statemachine.events.proposal.preschedule

import via.rider.statemachine.states.proposal.ProposalState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState
import via.statemachine.Event

/**
 * Defines the event for the flow tracker's next step, with no payload. It is supported in
 * PrescheduleState and in ProposalState.
 */
class FlowTrackerNextStepEvent : Event<Void>() {

    override fun getPayloadClassType(): Class<*>? {
        return null
    }

    /**
     * PrescheduleState fits the declared element type because it is a ProposalState subtype.
     */
    override fun getSupportedCurrentStates(): List<Class<out ProposalState<*>>> {
        return mutableListOf(
                PrescheduleState::class.java,
                ProposalState::class.java
        )
    }
}
