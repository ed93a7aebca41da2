/*
 * Defines the response event with no payload for the preschedule extra-passengers request,
 * supported only in RequestingExtraPassengersState.
 */
package via.rider.statemachine.events.proposal.preschedule

import via.rider.statemachine.states.proposal.preschedule.PrescheduleState
import via.rider.statemachine.states.proposal.preschedule.RequestingExtraPassengersState
import via.statemachine.Event

class PrescheduleExtraPassengersResponseEvent :
        Event<Void>() {

    /**
     * The declared bound means that RequestingExtraPassengersState is a PrescheduleState subtype.
     */
    override fun getSupportedCurrentStates(): List<Class<out PrescheduleState<*>>> {
        return listOf(RequestingExtraPassengersState::class.java)
    }

    override fun getPayloadClassType(): Class<*>? {
        return null
    }
}
