package via.rider.statemachine.states.idle;

import via.rider.statemachine.payload.IdleStatePayload;

/**
 * Shows that the manual-selection area of the origin is inactive.
 */
public class ManualSelectionInactiveOriginState extends SetOriginState<IdleStatePayload> {
}
