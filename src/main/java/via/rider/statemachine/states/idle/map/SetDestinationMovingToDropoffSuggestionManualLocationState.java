package via.rider.statemachine.states.idle.map;

import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.idle.SetDestinationState;
import via.rider.statemachine.states.interfaces.MapMovingStateInterface;
import via.rider.statemachine.states.interfaces.MapMovingToManualSelectionStateInterface;

/**
 * The map moves to a dropoff suggestion inside a manual-selection area.
 */
public class SetDestinationMovingToDropoffSuggestionManualLocationState extends SetDestinationState<IdleStatePayload> implements MapMovingStateInterface<IdleStatePayload>, MapMovingToManualSelectionStateInterface {
}
