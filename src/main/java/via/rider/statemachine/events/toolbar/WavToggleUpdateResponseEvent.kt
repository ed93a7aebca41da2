/*
 * Event carrying the GetAccountResponse returned by a successful WAV toggle update. It lists the
 * same four requesting states as WavToggleUpdateErrorEvent, so a success and a failure are both
 * handled in whichever requesting state is current.
 */
package via.rider.statemachine.events.toolbar

import via.rider.frontend.response.GetAccountResponse
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.RequestingWavToggleInDestinationState
import via.rider.statemachine.states.idle.RequestingWavToggleInOriginState
import via.rider.statemachine.states.idle.RequestingWavToggleInSetOnMapDestinationState
import via.rider.statemachine.states.idle.RequestingWavToggleInSetOnMapOriginState
import via.statemachine.Event

class WavToggleUpdateResponseEvent : Event<GetAccountResponse>() {

    override fun getPayloadClassType(): Class<*> = GetAccountResponse::class.java

    /**
     * Keep this list in step with WavToggleUpdateErrorEvent so each requesting state can receive
     * both outcomes.
     */
    override fun getSupportedCurrentStates(): List<Class<out IdleState<*>>> = listOf(
            RequestingWavToggleInOriginState::class.java,
            RequestingWavToggleInDestinationState::class.java,
            RequestingWavToggleInSetOnMapOriginState::class.java,
            RequestingWavToggleInSetOnMapDestinationState::class.java
    )
}
