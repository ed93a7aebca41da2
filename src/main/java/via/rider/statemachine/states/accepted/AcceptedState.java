package via.rider.statemachine.states.accepted;

import via.rider.statemachine.payload.LegacyPayload;
import via.rider.statemachine.states.LegacyState;

/**
 * The ride was accepted and the driver is on the way to the pickup.
 */
public class AcceptedState extends LegacyState<LegacyPayload> {
}
