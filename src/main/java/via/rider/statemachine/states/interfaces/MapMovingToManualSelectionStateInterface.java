package via.rider.statemachine.states.interfaces;

/**
 * Marks states in which the map camera moves to a manual-selection location. These states are map-moving states as well.
 */
public interface MapMovingToManualSelectionStateInterface {
}
