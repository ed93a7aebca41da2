package via.rider.statemachine.states.idle;

import via.rider.statemachine.payload.IdleStatePayload;

/**
 * Requests the manual-selection locations of the origin polygon.
 */
public class RequestingManualSelectionOriginPolygonState extends SetOriginState<IdleStatePayload> {
}
