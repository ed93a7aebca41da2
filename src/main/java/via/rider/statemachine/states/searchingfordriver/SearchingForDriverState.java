package via.rider.statemachine.states.searchingfordriver;

import via.rider.statemachine.payload.LegacyPayload;
import via.rider.statemachine.states.LegacyState;

/**
 * The ride was requested and a driver is being searched for.
 */
public class SearchingForDriverState extends LegacyState<LegacyPayload> {
}
