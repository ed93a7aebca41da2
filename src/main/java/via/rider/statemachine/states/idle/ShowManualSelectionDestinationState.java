package via.rider.statemachine.states.idle;

import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.interfaces.ManualSelectionStateInterface;

/**
 * Shows the manual-selection locations of the destination polygon.
 */
public class ShowManualSelectionDestinationState extends SetDestinationState<IdleStatePayload> implements ManualSelectionStateInterface<IdleStatePayload> {
}
