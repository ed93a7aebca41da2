package via.rider.statemachine.states.interfaces;

/**
 * Marks states in which the map camera moves to a selected POI marker.
 */
public interface MapMovingToPoiStateInterface<Payload> extends MapMovingStateInterface<Payload> {
}
