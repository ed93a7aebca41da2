package via.rider.statemachine.states.interfaces;

/**
 * Marks states in which the map camera moves to a favorite marker.
 */
public interface MovingToFavoriteMarkerInterface<Payload> extends MapMovingStateInterface<Payload> {
}
