/*
 * Builds the accepted-ride states of the rider state machine. An accepted proposal moves to
 * WaitingForAcceptedHBState, and each accepted heartbeat then builds AcceptedState with a
 * LegacyPayload that holds the heartbeat response. While in AcceptedState, persona-change events
 * swap in a payment-view payload and map moves rebuild the same state. The legacy reset events
 * hand off to helpers in BaseIdleEventHandler. The annotation names seven events, but the pair
 * list covers only five of them.
 */
package via.rider.statemachine.eventhandlers

import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.statemachine.events.legacy.HbAcceptedEvent
import via.rider.statemachine.events.legacy.LegacyResetDropoffEvent
import via.rider.statemachine.events.legacy.LegacyResetPickupEvent
import via.rider.statemachine.events.map.MapMoveFinishedEvent
import via.rider.statemachine.events.proposal.ProposalAcceptedResponseEvent
import via.rider.statemachine.events.toolbar.ChangePersonaRequestSent
import via.rider.statemachine.events.toolbar.PersonaChangeResponseEvent
import via.rider.statemachine.payload.LegacyPayload
import via.rider.statemachine.payload.PaymentViewPayload
import via.rider.statemachine.states.accepted.AcceptedState
import via.rider.statemachine.states.accepted.WaitingForAcceptedHBState
import via.statemachine.State
import via.statemachine.StateEventPair
import via.statemachine.StateMachine
import via.statemachine.annotations.AutoEventHandler

@AutoEventHandler(
    events = [
        HbAcceptedEvent::class,
        ProposalAcceptedResponseEvent::class,
        LegacyResetDropoffEvent::class,
        LegacyResetPickupEvent::class,
        PersonaChangeResponseEvent::class,
        ChangePersonaRequestSent::class,
        MapMoveFinishedEvent::class
    ]
)
internal class AcceptedStateEventHandler(stateMachine: StateMachine) : BaseIdleEventHandler(stateMachine),
    RideEventHandler {

    /**
     * Declares the state and event pairs this handler takes. The reset events are paired with both
     * AcceptedState and WaitingForAcceptedHBState; the other events are paired only with
     * AcceptedState.
     */
    override fun getHandledStateEventPairs() = listOf(
        StateEventPair(AcceptedState::class.java, PersonaChangeResponseEvent::class.java),
        StateEventPair(AcceptedState::class.java, ChangePersonaRequestSent::class.java),
        StateEventPair(AcceptedState::class.java, LegacyResetPickupEvent::class.java),
        StateEventPair(AcceptedState::class.java, LegacyResetDropoffEvent::class.java),
        StateEventPair(WaitingForAcceptedHBState::class.java, LegacyResetPickupEvent::class.java),
        StateEventPair(WaitingForAcceptedHBState::class.java, LegacyResetDropoffEvent::class.java),
        StateEventPair(AcceptedState::class.java, MapMoveFinishedEvent::class.java)
    )

    override fun handleMapMoveFinished(state: State<*>, event: MapMoveFinishedEvent): State<*> {
        var finalState = state
        // Only an AcceptedState is rebuilt, and it keeps its own payload. Any other state is
        // returned unchanged, so the event does nothing there.
        if (state is AcceptedState) {
            finalState = buildState(AcceptedState::class.java, state.getPayload(), true, true)
        }
        return finalState
    }

    /**
     * Reuses the current LegacyPayload only when the state is an AcceptedState or a subclass, has
     * a non-null payload, and declares a payload type that can hold a LegacyPayload. In every
     * other case, for example from WaitingForAcceptedHBState, it starts from an empty payload.
     */
    private fun resolveLegacyPayload(state: State<*>) =
        if (
            AcceptedState::class.java.isAssignableFrom(state.javaClass)
            && (state.payload != null)
            && (state.payloadClassType.isAssignableFrom(LegacyPayload::class.java))
        ) {
            state.payload as LegacyPayload
        } else {
            LegacyPayload()
        }

    override fun handleHbAccepted(state: State<*>, event: HbAcceptedEvent): State<*> {
        val payload = resolveLegacyPayload(state)
        // Only the heartbeat response is replaced, so each heartbeat overwrites the previous one
        // and other fields of a reused payload are kept.
        payload.heartBeatResponse = event.payload
        return stateMachine.buildState(
            State.builder(
                AcceptedState::class.java
            ).setPayload(payload)
        )
    }

    override fun handleProposalAccepted(state: State<*>, event: ProposalAcceptedResponseEvent): State<*> {
        // Moves to the waiting state with the acceptance response as its payload; handleHbAccepted
        // builds AcceptedState itself later.
        return stateMachine.buildState(
            State.builder(
                WaitingForAcceptedHBState::class.java
            ).setPayload(event.payload)
        )
    }

    override fun handleChangePersonaRequest(state: State<*>, event: ChangePersonaRequestSent): State<*> {
        // A new payload is built instead of reusing the current one, so the heartbeat response
        // held in AcceptedState is not carried over. handlePersonaChangeResponse builds the same
        // payload with SUCCESS in place of SENT.
        val payload = LegacyPayload()
        payload.paymentViewPayload = PaymentViewPayload(
            AccessFromScreenEnum.WaitForRide,
            PaymentViewPayload.PaymentViewAction.CHANGE_PROFILES,
            PaymentViewPayload.PersonaChangeStatus.SENT
        )
        return stateMachine.buildState(
            State.builder(
                AcceptedState::class.java
            ).setPayload(payload)
        )
    }

    override fun handlePersonaChangeResponse(state: State<*>, event: PersonaChangeResponseEvent): State<*> {
        val payload = LegacyPayload()
        payload.paymentViewPayload = PaymentViewPayload(
            AccessFromScreenEnum.WaitForRide,
            PaymentViewPayload.PaymentViewAction.CHANGE_PROFILES,
            PaymentViewPayload.PersonaChangeStatus.SUCCESS
        )
        return stateMachine.buildState(
            State.builder(
                AcceptedState::class.java
            ).setPayload(payload)
        )
    }

    override fun handleLegacyResetPickup(state: State<*>, event: LegacyResetPickupEvent): State<*> {
        // Resets pickup by building the base class's afterProposalStateClass with an idle payload
        // derived from the current state. BoardedStateEventHandler uses resetPickup for the same
        // event instead.
        return buildState(afterProposalStateClass, buildIdlePayload(state, true), false)
    }

    override fun handleLegacyResetDropoff(state: State<*>, event: LegacyResetDropoffEvent): State<*> {
        return restorePreviousIdleState(state)
    }
}
