package via.rider.statemachine.states.idle;

import via.rider.statemachine.payload.IdleStatePayload;

/**
 * Shows that the manual-selection area of the destination is inactive.
 */
public class ManualSelectionInactiveDestinationState extends SetDestinationState<IdleStatePayload> {
}
