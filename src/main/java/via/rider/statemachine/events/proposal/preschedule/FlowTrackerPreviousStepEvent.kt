package via.rider.statemachine.events.proposal.preschedule

import via.rider.statemachine.states.proposal.OnDemandExtraPassengersState
import via.rider.statemachine.states.proposal.ProposalState
import via.rider.statemachine.states.proposal.ProposalsListState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState
import via.statemachine.Event

/**
 * Defines the event for the flow tracker's previous step, with a Void payload and a null payload
 * class.
 */
class FlowTrackerPreviousStepEvent : Event<Void>() {

    override fun getPayloadClassType(): Class<*>? {
        return null
    }

    /**
     * The supported list differs from the next-step event: it holds PrescheduleState,
     * ProposalsListState and OnDemandExtraPassengersState, but not ProposalState itself. All three
     * are ProposalState subtypes, as the return type requires.
     */
    override fun getSupportedCurrentStates(): List<Class<out ProposalState<*>>> {
        return mutableListOf(
                PrescheduleState::class.java,
                ProposalsListState::class.java,
                OnDemandExtraPassengersState::class.java
        )
    }
}
