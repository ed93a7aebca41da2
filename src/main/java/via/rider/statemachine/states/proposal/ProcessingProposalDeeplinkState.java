package via.rider.statemachine.states.proposal;

import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.idle.IdleState;

/**
 * Processes a proposal received through a deeplink. The idle handler builds it with the idle
 * payload that carries the deeplink, and the deeplink view model reads it from there.
 */
public class ProcessingProposalDeeplinkState extends IdleState<IdleStatePayload> {
}
