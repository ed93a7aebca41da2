package via.rider.statemachine.events.idle;

import via.rider.statemachine.events.map.BaseMapMoveEvent;

/**
 * Map camera event; the payload is the camera position the move reported.
 */
public class MapMoveToDropoffSuggestionFinishedEvent extends BaseMapMoveEvent {
}
