package via.rider.statemachine.states.idle.suggestions;

import via.rider.statemachine.payload.IdleStatePayload;

/**
 * The destination set on the map was selected.
 */
public class SetOnMapDestinationSelectedState extends SetOnMapDestinationState {
}
