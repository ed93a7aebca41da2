/*
 * Event for tapping the toolbar WAV button, with a Unit payload, supported from the idle state.
 */
package via.rider.statemachine.events.toolbar

import via.rider.statemachine.states.idle.IdleState
import via.statemachine.Event

class ClickToolbarWavButtonEvent : Event<Unit>() {

    override fun getPayloadClassType(): Class<*> = Unit::class.java

    override fun getSupportedCurrentStates() = listOf(IdleState::class.java)
}
