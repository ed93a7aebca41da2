/*
 * Routes an incoming Event to the matching RateRideEventHandler method by its exact class, and
 * reports which event classes that routing covers. dispatchEvent first runs the handler's
 * verifyRequiredState check on the current state and event. It then walks an if-else chain of ten
 * class tests and returns whatever State the chosen method gives back.
 */
package via.rider.statemachine.eventhandlers;

import java.util.Arrays;
import java.util.List;

import via.rider.statemachine.events.AuthErrorEvent;
import via.rider.statemachine.events.feedback.OnRateRideCancelledEvent;
import via.rider.statemachine.events.feedback.OnRateRideDismissedEvent;
import via.rider.statemachine.events.feedback.OnRateRideSubmittedEvent;
import via.rider.statemachine.events.feedback.RequestRateYourRideDetailsEvent;
import via.rider.statemachine.events.feedback.ShowRateYourRideDialogEvent;
import via.rider.statemachine.events.idle.HelpSupportVisibilityChangeEvent;
import via.rider.statemachine.events.idle.ProposalDeeplinkResetOriginErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.ProposalDeeplinkErrorEvent;
import via.rider.statemachine.events.proposal.ProposalDeeplinkIsReadyEvent;
import via.statemachine.Event;
import via.statemachine.State;

public final class RateRideEventRouter {

    /**
     * Returns a raw, fixed-size list of the same ten classes, in the same order, that
     * dispatchEvent tests. The result does not depend on the handler argument, so a class added to
     * the chain must be added here too to keep the two in step.
     */
    public static List getHandledEventTypes(RateRideEventHandler eventHandler) {
        return Arrays.asList(

                AuthErrorEvent.class,
                ProposalDeeplinkIsReadyEvent.class,
                ProposalDeeplinkErrorEvent.class,
                ProposalDeeplinkResetOriginErrorOkBtnEvent.class,
                HelpSupportVisibilityChangeEvent.class,
                RequestRateYourRideDetailsEvent.class,
                ShowRateYourRideDialogEvent.class,
                OnRateRideCancelledEvent.class,
                OnRateRideDismissedEvent.class,
                OnRateRideSubmittedEvent.class );
    }

    public static State dispatchEvent(RateRideEventHandler eventHandler, State status, Event iEvent) {
        // Runs before any class test, so its check, declared through IEventHandler, applies to
        // every event, whether matched or not.
        eventHandler.verifyRequiredState(status, iEvent);

        State newState = null;
        // Tests use equals on the exact runtime class rather than instanceof, so each cast below
        // cannot fail. A subclass of AuthErrorEvent, for example, matches no branch.
        if (AuthErrorEvent.class.equals(iEvent.getClass())) {
            newState = eventHandler.onAuthError(status, (AuthErrorEvent) iEvent);
        } else if (ProposalDeeplinkIsReadyEvent.class.equals(iEvent.getClass())) {
            newState = eventHandler.onProposalDeeplinkIsReady(status, (ProposalDeeplinkIsReadyEvent) iEvent);
        } else if (ProposalDeeplinkErrorEvent.class.equals(iEvent.getClass())) {
            newState = eventHandler.onProposalDeeplinkError(status, (ProposalDeeplinkErrorEvent) iEvent);
        } else if (ProposalDeeplinkResetOriginErrorOkBtnEvent.class.equals(iEvent.getClass())) {
            newState = eventHandler.onProposalDeeplinkResetOriginErrorOkButton(status, (ProposalDeeplinkResetOriginErrorOkBtnEvent) iEvent);
        } else if (HelpSupportVisibilityChangeEvent.class.equals(iEvent.getClass())) {
            newState = eventHandler.onHelpSupportVisibilityChange(status, (HelpSupportVisibilityChangeEvent) iEvent);
        } else if (RequestRateYourRideDetailsEvent.class.equals(iEvent.getClass())) {
            newState = eventHandler.requestRateYourRideDetails(status, (RequestRateYourRideDetailsEvent) iEvent);
        } else if (ShowRateYourRideDialogEvent.class.equals(iEvent.getClass())) {
            newState = eventHandler.showRateYourRideDialog(status, (ShowRateYourRideDialogEvent) iEvent);
        } else if (OnRateRideCancelledEvent.class.equals(iEvent.getClass())) {
            newState = eventHandler.onRateRideCancelled(status, (OnRateRideCancelledEvent) iEvent);
        } else if (OnRateRideDismissedEvent.class.equals(iEvent.getClass())) {
            newState = eventHandler.onRateRideDismissed(status, (OnRateRideDismissedEvent) iEvent);
        } else if (OnRateRideSubmittedEvent.class.equals(iEvent.getClass())) {
            newState = eventHandler.onRateRideSubmitted(status, (OnRateRideSubmittedEvent) iEvent);
        }

        // Null when the event's class is none of the ten, so callers get null rather than an
        // exception for an unrouted event.
        return newState;
    }
}
