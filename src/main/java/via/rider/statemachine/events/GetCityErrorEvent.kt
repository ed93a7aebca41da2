/*
 * Error event for a failed city request: it declares APIError as its payload class and
 * BaseRiderTripState as its only supported current state.
 */
package via.rider.statemachine.events

import via.rider.infra.frontend.error.APIError
import via.rider.statemachine.states.BaseRiderTripState
import via.statemachine.Event

class GetCityErrorEvent : Event<Exception>() {

    override fun getPayloadClassType(): Class<*> {
        return APIError::class.java
    }

    override fun getSupportedCurrentStates(): List<Class<BaseRiderTripState<*>>> {
        return listOf(
            BaseRiderTripState::class.java
        )
    }
}
