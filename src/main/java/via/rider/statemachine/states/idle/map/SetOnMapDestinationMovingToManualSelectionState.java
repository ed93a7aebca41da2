package via.rider.statemachine.states.idle.map;

import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationState;
import via.rider.statemachine.states.interfaces.MapMovingStateInterface;
import via.rider.statemachine.states.interfaces.MapMovingToManualSelectionStateInterface;

/**
 * The map moves to a manual-selection location of the destination.
 */
public class SetOnMapDestinationMovingToManualSelectionState extends SetOnMapDestinationState implements MapMovingStateInterface<IdleStatePayload>, MapMovingToManualSelectionStateInterface {
}
