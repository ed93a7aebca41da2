/*
 * Event carrying an APIError when a WAV toggle update request fails. Its supported states are the
 * four requesting-WAV-toggle states, covering origin, destination and their set-on-map variants,
 * so the failure is handled in whichever of these states is current.
 */
package via.rider.statemachine.events.toolbar

import via.rider.infra.frontend.error.APIError
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.RequestingWavToggleInDestinationState
import via.rider.statemachine.states.idle.RequestingWavToggleInOriginState
import via.rider.statemachine.states.idle.RequestingWavToggleInSetOnMapDestinationState
import via.rider.statemachine.states.idle.RequestingWavToggleInSetOnMapOriginState
import via.statemachine.Event

class WavToggleUpdateErrorEvent : Event<APIError>() {

    override fun getPayloadClassType(): Class<*> = APIError::class.java

    /**
     * The return type is narrowed to IdleState subclasses, so every state added here must extend
     * IdleState.
     */
    override fun getSupportedCurrentStates(): List<Class<out IdleState<*>>> = listOf(
            RequestingWavToggleInOriginState::class.java,
            RequestingWavToggleInDestinationState::class.java,
            RequestingWavToggleInSetOnMapOriginState::class.java,
            RequestingWavToggleInSetOnMapDestinationState::class.java
    )
}
