/*
 * Routes events for the accepted ride states to a RideEventHandler. eventTypes lists the seven
 * event classes covered, and dispatch first has the handler verify the state, then calls the
 * handler method matching the event's exact class. Adding an event type needs both an entry in
 * eventTypes and a branch in dispatch, or it will be listed but return null.
 */
package via.rider.statemachine.eventhandlers;

import java.util.Arrays;
import java.util.List;

import via.rider.statemachine.events.legacy.HbAcceptedEvent;
import via.rider.statemachine.events.legacy.LegacyResetDropoffEvent;
import via.rider.statemachine.events.legacy.LegacyResetPickupEvent;
import via.rider.statemachine.events.map.MapMoveFinishedEvent;
import via.rider.statemachine.events.proposal.ProposalAcceptedResponseEvent;
import via.rider.statemachine.events.toolbar.ChangePersonaRequestSent;
import via.rider.statemachine.events.toolbar.PersonaChangeResponseEvent;
import via.statemachine.Event;
import via.statemachine.State;

public final class AcceptedEventsDispatch {

	/**
	 * Returns the list of supported event types for this
	 * event handler
	 */
	public static List eventTypes(RideEventHandler eventHandler) {
		// The handler argument is not read; every call returns the same fixed-size list of seven
		// classes.
		return Arrays.asList(
			HbAcceptedEvent.class,
			ProposalAcceptedResponseEvent.class,
			LegacyResetDropoffEvent.class,
			LegacyResetPickupEvent.class,
			PersonaChangeResponseEvent.class,
			ChangePersonaRequestSent.class,
			MapMoveFinishedEvent.class
		);
	}

	/**
	 * Dispatches incoming events to their corresponding handlers
	 *
	 * @param givenState The existing state from the machine before the event was dispatched
	 * @param event The event that was dispatched
	 * @return The new state to transition into
	 */
	public static State dispatch(RideEventHandler eventHandler, State givenState, Event event) {
		// Called before any branch is tested, so it runs even for events that end up unmatched.
		eventHandler.verifyRequiredState(givenState, event);
		// Compares exact classes, so a subclass of a listed event falls through. For example, a
		// MapMoveFinishedEvent fails six comparisons and reaches handleMapMoveFinished, while any
		// unlisted event yields null.
		return HbAcceptedEvent.class.equals(event.getClass()) ?
			eventHandler.handleHbAccepted(givenState, (HbAcceptedEvent) event)
			: ProposalAcceptedResponseEvent.class.equals(event.getClass()) ?
				eventHandler.handleProposalAccepted(givenState, (ProposalAcceptedResponseEvent) event)
				: LegacyResetDropoffEvent.class.equals(event.getClass()) ?
				eventHandler.handleLegacyResetDropoff(givenState, (LegacyResetDropoffEvent) event)
				: LegacyResetPickupEvent.class.equals(event.getClass()) ?
				eventHandler.handleLegacyResetPickup(givenState, (LegacyResetPickupEvent) event)
				: PersonaChangeResponseEvent.class.equals(event.getClass()) ?
				eventHandler.handlePersonaChangeResponse(givenState, (PersonaChangeResponseEvent) event)
				: ChangePersonaRequestSent.class.equals(event.getClass()) ?
				eventHandler.handleChangePersonaRequest(givenState, (ChangePersonaRequestSent) event)
				: MapMoveFinishedEvent.class.equals(event.getClass()) ?
				eventHandler.handleMapMoveFinished(givenState, (MapMoveFinishedEvent) event)
				: null;
	}
}
