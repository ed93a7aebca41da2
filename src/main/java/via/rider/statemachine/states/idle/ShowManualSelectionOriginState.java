package via.rider.statemachine.states.idle;

import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.interfaces.ManualSelectionStateInterface;

/**
 * Shows the manual-selection locations of the origin polygon.
 */
public class ShowManualSelectionOriginState extends SetOriginState<IdleStatePayload> implements ManualSelectionStateInterface<IdleStatePayload> {
}
