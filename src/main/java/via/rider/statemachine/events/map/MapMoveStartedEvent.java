package via.rider.statemachine.events.map;

/**
 * Map camera event; the payload is the camera position the move reported.
 */
public class MapMoveStartedEvent extends BaseMapMoveEvent {
}
