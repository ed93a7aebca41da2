/*
 * Handles the boarded phase. Each boarded heartbeat rebuilds BoardedState with its LegacyPayload
 * updated, and the legacy pickup and dropoff resets first clear the edit-address states from the
 * state machine's history and then hand off to base-class helpers.
 */
package via.rider.statemachine.eventhandlers

import via.rider.statemachine.events.legacy.HbBoardedEvent
import via.rider.statemachine.events.legacy.LegacyResetDropoffEvent
import via.rider.statemachine.events.legacy.LegacyResetPickupEvent
import via.rider.statemachine.payload.LegacyPayload
import via.rider.statemachine.states.boarded.BoardedState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState
import via.statemachine.State
import via.statemachine.StateEventPair
import via.statemachine.StateMachine
import via.statemachine.annotations.AutoEventHandler

@AutoEventHandler(events = [HbBoardedEvent::class, LegacyResetDropoffEvent::class, LegacyResetPickupEvent::class])
internal class BoardedStateEventHandler(stateMachine: StateMachine) : BaseIdleEventHandler(stateMachine),
    BoardedEventHandler {

    override fun getHandledStateEventPairs() = listOf(
        StateEventPair(BoardedState::class.java, LegacyResetPickupEvent::class.java),
        StateEventPair(BoardedState::class.java, LegacyResetDropoffEvent::class.java)
    )

    /**
     * Applies the same rule as in AcceptedStateEventHandler, but keyed on BoardedState. The
     * existing LegacyPayload is reused only for a BoardedState with a non-null payload whose
     * declared type can hold a LegacyPayload; otherwise an empty one is created.
     */
    private fun resolveLegacyPayload(state: State<*>) =
        if (
            BoardedState::class.java.isAssignableFrom(state.javaClass)
            && (state.payload != null)
            && (state.payloadClassType.isAssignableFrom(LegacyPayload::class.java))
        ) {
            state.payload as LegacyPayload
        } else {
            LegacyPayload()
        }

    override fun handleHbBoarded(state: State<*>, event: HbBoardedEvent): State<*> {
        val payload = resolveLegacyPayload(state)
        // Each heartbeat overwrites the response on the resolved payload, and fields set earlier
        // on a reused payload stay in place.
        payload.heartBeatResponse = event.payload
        return stateMachine.buildState(
            State.builder(
                BoardedState::class.java
            ).setPayload(payload)
        )
    }

    override fun handleLegacyResetPickup(state: State<*>, event: LegacyResetPickupEvent): State<*> {
        // Both edit-address states are dropped from history before the reset runs, so the reset
        // sees a history without them. The dropoff handler below keeps the same order.
        stateMachine.removeStateFromHistoryByClassType(EditOriginAddressState::class.java)
        stateMachine.removeStateFromHistoryByClassType(EditDestinationAddressState::class.java)
        return resetPickup(state, true)
    }

    override fun handleLegacyResetDropoff(state: State<*>, event: LegacyResetDropoffEvent): State<*> {
        stateMachine.removeStateFromHistoryByClassType(EditOriginAddressState::class.java)
        stateMachine.removeStateFromHistoryByClassType(EditDestinationAddressState::class.java)
        return restorePreviousIdleState(state)
    }
}
