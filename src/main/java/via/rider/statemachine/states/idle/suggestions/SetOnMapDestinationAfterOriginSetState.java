package via.rider.statemachine.states.idle.suggestions;

import via.rider.statemachine.payload.IdleStatePayload;

/**
 * Sets the destination on the map once the origin is set.
 */
public class SetOnMapDestinationAfterOriginSetState extends SetOnMapDestinationState {
}
