package via.rider.statemachine.states.accepted;

import via.rider.statemachine.payload.LegacyPayload;
import via.rider.statemachine.states.LegacyState;

/**
 * The ride was accepted and the first heartbeat of the accepted ride is awaited.
 */
public class WaitingForAcceptedHBState extends LegacyState<LegacyPayload> {
}
