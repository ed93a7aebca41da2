package via.rider.statemachine.states.idle.suggestions;

import via.rider.statemachine.payload.IdleStatePayload;

/**
 * Sets the origin on the map once the destination is set.
 */
public class SetOnMapOriginAfterDestinationSetState extends SetOnMapOriginState {
}
