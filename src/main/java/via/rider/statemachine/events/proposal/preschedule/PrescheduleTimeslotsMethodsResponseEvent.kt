/*
 * Defines the success event for the timeslot-methods request, which carries a
 * PrescheduledTimeslotsMethodsResponse.
 */
package via.rider.statemachine.events.proposal.preschedule

import via.rider.frontend.response.PrescheduledTimeslotsMethodsResponse
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState
import via.rider.statemachine.states.proposal.preschedule.RequestingTimeslotsMethodsState
import via.statemachine.Event

class PrescheduleTimeslotsMethodsResponseEvent : Event<PrescheduledTimeslotsMethodsResponse>() {

    override fun getPayloadClassType(): Class<*> {
        return PrescheduledTimeslotsMethodsResponse::class.java
    }

    /**
     * The only supported state is RequestingTimeslotsMethodsState, which the return type shows to
     * be a PrescheduleState subtype.
     */
    override fun getSupportedCurrentStates(): List<Class<out PrescheduleState<*>>> {
        return listOf(RequestingTimeslotsMethodsState::class.java)
    }
}
