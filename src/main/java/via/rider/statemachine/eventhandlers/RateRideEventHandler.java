/*
 * Declares the ten State-returning callbacks that RateRideEventRouter.dispatchEvent calls, one for
 * each event class it recognises, covering ride rating, proposal deeplinks, auth errors and
 * help-support visibility. Each takes the current State and its typed event.
 */
package via.rider.statemachine.eventhandlers;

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
import via.statemachine.State;
import via.statemachine.interfaces.IEventHandler;

public interface RateRideEventHandler extends IEventHandler {

    /**
     * The rating dialog can end three ways, each with its own event and method: cancelled here,
     * and submitted and dismissed below.
     */
    State onRateRideCancelled(State riderStatus, OnRateRideCancelledEvent event);

    State onProposalDeeplinkResetOriginErrorOkButton(State riderStatus, ProposalDeeplinkResetOriginErrorOkBtnEvent event);

    State onProposalDeeplinkError(State riderStatus, ProposalDeeplinkErrorEvent event);

    State onRateRideSubmitted(State riderStatus, OnRateRideSubmittedEvent event);

    State onProposalDeeplinkIsReady(State riderStatus, ProposalDeeplinkIsReadyEvent event);

    State onRateRideDismissed(State riderStatus, OnRateRideDismissedEvent event);

    State onHelpSupportVisibilityChange(State riderStatus, HelpSupportVisibilityChangeEvent event);

    State onAuthError(State riderStatus, AuthErrorEvent event);

    /**
     * Showing the dialog and requesting the rating details are separate events, so a handler can
     * treat them as separate steps.
     */
    State showRateYourRideDialog(State riderStatus, ShowRateYourRideDialogEvent event);

    State requestRateYourRideDetails(State riderStatus, RequestRateYourRideDetailsEvent event);
}
