package via.rider.statemachine.states.interfaces;

/**
 * Marks states in which the map camera moves to a manual-selection location.
 */
public interface MapMovingToManualSelectionStateInterface<Payload> extends MapMovingStateInterface<Payload> {
}
