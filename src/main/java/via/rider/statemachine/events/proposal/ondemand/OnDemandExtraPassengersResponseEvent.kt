/*
 * Defines a response event with no payload for the extra-passengers request, supported in both the
 * on-demand and the preschedule requesting states.
 */
package via.rider.statemachine.events.proposal.ondemand

import via.rider.statemachine.states.proposal.ProposalState
import via.rider.statemachine.states.proposal.RequestingOnDemandExtraPassengersState
import via.rider.statemachine.states.proposal.preschedule.RequestingExtraPassengersState
import via.statemachine.Event

class OnDemandExtraPassengersResponseEvent : Event<Void>() {

    /**
     * The payload type is null to match the Void type argument.
     */
    override fun getPayloadClassType(): Class<*>? {
        return null
    }

    /**
     * The declared element type means that both RequestingOnDemandExtraPassengersState and
     * RequestingExtraPassengersState are subtypes of ProposalState.
     */
    override fun getSupportedCurrentStates(): MutableList<Class<out ProposalState<*>>> {
        return mutableListOf(RequestingOnDemandExtraPassengersState::class.java,
                RequestingExtraPassengersState::class.java)
    }

}
