package via.rider.statemachine.eventhandlers;

import via.rider.statemachine.events.legacy.HbBoardedEvent;
import via.rider.statemachine.events.legacy.LegacyResetDropoffEvent;
import via.rider.statemachine.events.legacy.LegacyResetPickupEvent;
import via.statemachine.State;
import via.statemachine.interfaces.IEventHandler;

/**
 * Interface for handling the events of the boarded ride states.
 * Events are routed to these methods by {@link BoardedEventsDispatch}.
 */
public interface BoardedEventHandler extends IEventHandler {

    /**
     * Resets the pickup while the rider is boarded and returns the next state.
     */
    State handleLegacyResetPickup(State previousState, LegacyResetPickupEvent event);

    State handleLegacyResetDropoff(State previousState, LegacyResetDropoffEvent event);

    /**
     * Handles the heartbeat boarded event and returns the next state.
     */
    State handleHbBoarded(State previousState, HbBoardedEvent event);
}
