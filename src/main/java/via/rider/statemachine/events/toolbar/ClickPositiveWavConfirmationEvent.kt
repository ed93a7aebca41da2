/*
 * Event for confirming the WAV toggle confirmation dialog, with a Unit payload and listed only for
 * that dialog state.
 */
package via.rider.statemachine.events.toolbar

import via.rider.statemachine.states.idle.WavToggleConfirmationDialogState
import via.statemachine.Event

class ClickPositiveWavConfirmationEvent : Event<Unit>() {

    override fun getPayloadClassType(): Class<*> = Unit::class.java

    override fun getSupportedCurrentStates() = listOf(WavToggleConfirmationDialogState::class.java)
}
