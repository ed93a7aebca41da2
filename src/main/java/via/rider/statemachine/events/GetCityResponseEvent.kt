/*
 * Carries a GetCityResponse payload and lists BaseRiderTripState as the one supported current
 * state class.
 */
package via.rider.statemachine.events

import via.rider.frontend.response.GetCityResponse
import via.rider.statemachine.states.BaseRiderTripState
import via.statemachine.Event

class GetCityResponseEvent : Event<GetCityResponse>() {
    override fun getPayloadClassType(): Class<*> = GetCityResponse::class.java

    override fun getSupportedCurrentStates(): List<Class<BaseRiderTripState<*>>> {
        return listOf(BaseRiderTripState::class.java)
    }
}
