package via.rider.statemachine.states.boarded;

import via.rider.statemachine.payload.LegacyPayload;
import via.rider.statemachine.states.LegacyState;

/**
 * The rider is on board.
 */
public class BoardedState extends LegacyState<LegacyPayload> {
}
