/*
 * Routes events for the boarded ride states to a BoardedEventHandler. eventTypes names three event
 * classes, and dispatch has the handler verify the state, then picks the handler method by the
 * event's exact class.
 */
package via.rider.statemachine.eventhandlers;

import java.util.Arrays;
import java.util.List;

import via.rider.statemachine.events.legacy.HbBoardedEvent;
import via.rider.statemachine.events.legacy.LegacyResetDropoffEvent;
import via.rider.statemachine.events.legacy.LegacyResetPickupEvent;
import via.statemachine.Event;
import via.statemachine.State;

public final class BoardedEventsDispatch {

	/**
	 * Returns the list of supported event types for this
	 * event handler
	 *
	 * @return {@link List}
	 */
	public static List eventTypes(BoardedEventHandler eventHandler) {
		// The handler argument is unused; the list is fixed and cannot be resized.
		return Arrays.asList(
			HbBoardedEvent.class,
			LegacyResetDropoffEvent.class,
			LegacyResetPickupEvent.class
		);
	}

	/**
	 * Dispatches incoming events to their corresponding handlers
	 */
	public static State dispatch(BoardedEventHandler eventHandler, State givenState, Event event) {
		eventHandler.verifyRequiredState(givenState, event);
		// Exact class comparison: a subclass of a listed event, or any other event such as a
		// MapMoveFinishedEvent, returns null.
		return HbBoardedEvent.class.equals(event.getClass()) ?
			eventHandler.handleHbBoarded(givenState, (HbBoardedEvent) event)
			: LegacyResetDropoffEvent.class.equals(event.getClass()) ?
				eventHandler.handleLegacyResetDropoff(givenState, (LegacyResetDropoffEvent) event)
				: LegacyResetPickupEvent.class.equals(event.getClass()) ?
				eventHandler.handleLegacyResetPickup(givenState, (LegacyResetPickupEvent) event)
				: null;
	}
}
