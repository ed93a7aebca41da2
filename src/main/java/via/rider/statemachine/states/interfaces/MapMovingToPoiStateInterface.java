package via.rider.statemachine.states.interfaces;

/**
 * Marks states in which the map camera moves to a selected POI marker. These states are map-moving states as well.
 */
public interface MapMovingToPoiStateInterface {
}
