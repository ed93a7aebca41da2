package via.rider.statemachine.eventhandlers;

import via.rider.statemachine.events.legacy.HbAcceptedEvent;
import via.rider.statemachine.events.legacy.LegacyResetDropoffEvent;
import via.rider.statemachine.events.legacy.LegacyResetPickupEvent;
import via.rider.statemachine.events.map.MapMoveFinishedEvent;
import via.rider.statemachine.events.proposal.ProposalAcceptedResponseEvent;
import via.rider.statemachine.events.toolbar.ChangePersonaRequestSent;
import via.rider.statemachine.events.toolbar.PersonaChangeResponseEvent;
import via.statemachine.State;
import via.statemachine.interfaces.IEventHandler;

/**
 * Interface for handling the events of the accepted ride states.
 * Events are routed to these methods by {@link AcceptedEventsDispatch}.
 */
public interface RideEventHandler extends IEventHandler {

    /**
     * Handles the HB Accepted event.
     *
     * @param previousState The current existing state from the machine
     * @param event          The passed back accepted event data
     * @return Event handlers should return new state to transition into
     */
    State handleHbAccepted(State previousState, HbAcceptedEvent event);

    /**
     * Handles the proposal accepted response event.
     *
     * @param previousState The current existing state from the machine
     * @param event          The passed back accepted event data
     * @return Event handlers should return new state to transition into
     */
    State handleProposalAccepted(State previousState, ProposalAcceptedResponseEvent event);

    /**
     * Handles the notice that a persona change request was sent. Like the methods above, it
     * returns the state to transition into.
     */
    State handleChangePersonaRequest(State previousState, ChangePersonaRequestSent event);

    /**
     * Handles the server response to a persona change and returns the resulting state.
     */
    State handlePersonaChangeResponse(State previousState, PersonaChangeResponseEvent event);

    /**
     * Resets the pickup while the ride is accepted and returns the next state.
     */
    State handleLegacyResetPickup(State previousState, LegacyResetPickupEvent event);

    /**
     * Resets the dropoff while the ride is accepted and returns the next state.
     */
    State handleLegacyResetDropoff(State previousState, LegacyResetDropoffEvent event);

    /**
     * Reacts to the end of a map move in the accepted state and returns the next state.
     */
    State handleMapMoveFinished(State previousState, MapMoveFinishedEvent event);
}
