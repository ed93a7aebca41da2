package via.rider.statemachine.states;

import via.statemachine.State;

/**
 * Base of every state of the rider's trip flow (idle, proposal, legacy ride states, feedback).
 */
public abstract class BaseRiderTripState<Payload> extends State<Payload> {

    /**
     * Whether the service areas are drawn on the map in this state.
     */
    public boolean showServiceAreas() {
        // Default for every trip state. Subclasses override it to hide the areas.
        return true;
    }
}
