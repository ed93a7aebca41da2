package via.rider.statemachine.states.idle;

import via.rider.statemachine.payload.IdleStatePayload;

/**
 * Requests the manual-selection locations of the destination polygon.
 */
public class RequestingManualSelectionDestinationPolygonState extends SetDestinationState<IdleStatePayload> {
}
