/*
 * Maps proposal-flow events to a presenter's handler methods and returns the state machine's next
 * state. getProposalEventClasses lists fifty event classes, and routeProposalEvent dispatches on
 * exact runtime class through a chain that follows the same order, one branch per listed class.
 * Before any dispatch the router calls verifyRequiredState with the current state and event. It
 * then hands both to the matched handler, whose return value becomes the result. The router holds
 * no fields of its own and relies on the presenter passed in for every decision.
 */
package via.rider.statemachine.eventhandlers;

import java.util.Arrays;
import java.util.List;

import via.rider.statemachine.events.activity.ClickActivityBackButtonEvent;
import via.rider.statemachine.events.idle.DestinationIsReadyForProposalEvent;
import via.rider.statemachine.events.proposal.ClickBusStationDialogButtonEvent;
import via.rider.statemachine.events.proposal.ClickCancelProposalButtonEvent;
import via.rider.statemachine.events.proposal.ClickConfirmCancelProposalNegativeButtonEvent;
import via.rider.statemachine.events.proposal.ClickConfirmCancelProposalPositiveButtonEvent;
import via.rider.statemachine.events.proposal.ClickConfirmProposalButtonEvent;
import via.rider.statemachine.events.proposal.ClickExpenseCodeDoneEvent;
import via.rider.statemachine.events.proposal.ClickOnRequestProposalsAgainEvent;
import via.rider.statemachine.events.proposal.ClickProposalAdapterItemEvent;
import via.rider.statemachine.events.proposal.ClickProposalAdapterPricingBreakdownEvent;
import via.rider.statemachine.events.proposal.ClickProposalExpiredNegativeButtonEvent;
import via.rider.statemachine.events.proposal.ClickProposalExpiredPositiveButtonEvent;
import via.rider.statemachine.events.proposal.ClickProposalPricingBreakdownBackBtnEvent;
import via.rider.statemachine.events.proposal.ClickProposalTryAgainEvent;
import via.rider.statemachine.events.proposal.ClickProposalZoomButtonOriginDestinationEvent;
import via.rider.statemachine.events.proposal.ClickProposalZoomButtonOriginPickupEvent;
import via.rider.statemachine.events.proposal.ConfirmProposalEvent;
import via.rider.statemachine.events.proposal.GetProposalResponseEvent;
import via.rider.statemachine.events.proposal.OnConfirmCancelProposalStateExpiredEvent;
import via.rider.statemachine.events.proposal.OnMultiLegAcceptProposalEvent;
import via.rider.statemachine.events.proposal.OnMultiLegCloseProposalEvent;
import via.rider.statemachine.events.proposal.OnMultiLegClosedEvent;
import via.rider.statemachine.events.proposal.OnMultiLegRequestProposalEvent;
import via.rider.statemachine.events.proposal.OnMultiLegResetToDestinationEvent;
import via.rider.statemachine.events.proposal.OnMultiModalProposalExpiredEvent;
import via.rider.statemachine.events.proposal.OnProposalExpenseCodeStateExpiredEvent;
import via.rider.statemachine.events.proposal.OnProposalExpiredEvent;
import via.rider.statemachine.events.proposal.OnRequestingPaymentNonceProposalExpiredEvent;
import via.rider.statemachine.events.proposal.OnTermsAndConditionsProposalExpiredEvent;
import via.rider.statemachine.events.proposal.PaymentNonceResponseEvent;
import via.rider.statemachine.events.proposal.ProposalBackDialogConfirmationEvent;
import via.rider.statemachine.events.proposal.ProposalPricingBreakdownResponseEvent;
import via.rider.statemachine.events.proposal.ProposalRequestSentEvent;
import via.rider.statemachine.events.proposal.ProposalResponseProcessedEvent;
import via.rider.statemachine.events.proposal.ProposalZoomTimerFinishedEvent;
import via.rider.statemachine.events.proposal.ShowProposalPricingBreakdownEvent;
import via.rider.statemachine.events.proposal.TermsAndConditionsAcceptedEvent;
import via.rider.statemachine.events.proposal.TermsAndConditionsRejectedEvent;
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalRiderMissingCPFErrorPositiveBtnEvent;
import via.rider.statemachine.events.proposal.ondemand.OnDemandExtraPassengersResponseEvent;
import via.rider.statemachine.events.proposal.preschedule.ClickPrescheduledProposalExpiredNegativeButtonEvent;
import via.rider.statemachine.events.proposal.preschedule.ClickPrescheduledProposalExpiredPositiveButtonEvent;
import via.rider.statemachine.events.proposal.preschedule.FlowTrackerPreviousStepEvent;
import via.rider.statemachine.events.proposal.preschedule.OnPrescheduledProposalExpiredEvent;
import via.rider.statemachine.events.toolbar.ChangePersonaErrorEvent;
import via.rider.statemachine.events.toolbar.ChangePersonaRequestSent;
import via.rider.statemachine.events.toolbar.PaymentMethodClickedEvent;
import via.rider.statemachine.events.toolbar.PersonaChangeResponseEvent;
import via.rider.statemachine.events.toolbar.ProfileSwitcherClickedEvent;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * Final and with only static methods, so callers use it without an instance and calls share
 * nothing except the presenter each one passes in.
 */
public final class ProposalEventRouter {

    /**
     * Builds a new fixed-size list of the fifty event classes on each call. The raw List type
     * means callers see Object elements and must cast to Class themselves. Arrays.asList allows
     * set but throws UnsupportedOperationException on add or remove, so a caller cannot grow or
     * shrink the result.
     */
    public static List getProposalEventClasses(ProposalEventHandler presenter){
        // The order matches the branch order in routeProposalEvent. A class added here without a
        // matching branch there would make routeProposalEvent return null for it, so the list and
        // the chain must change together.
        return Arrays.asList(
                DestinationIsReadyForProposalEvent.class,
                ProposalRequestSentEvent.class,
                GetProposalResponseEvent.class,
                ProposalZoomTimerFinishedEvent.class,
                ClickConfirmProposalButtonEvent.class,
                ClickProposalZoomButtonOriginPickupEvent.class,
                ClickProposalZoomButtonOriginDestinationEvent.class,
                ProposalResponseProcessedEvent.class,
                ClickProposalTryAgainEvent.class,
                ClickActivityBackButtonEvent.class,
                ProposalBackDialogConfirmationEvent.class,
                ClickProposalAdapterItemEvent.class,
                ClickProposalAdapterPricingBreakdownEvent.class,
                ShowProposalPricingBreakdownEvent.class,
                OnProposalExpiredEvent.class,
                ClickProposalExpiredPositiveButtonEvent.class,
                ClickProposalExpiredNegativeButtonEvent.class,
                ClickCancelProposalButtonEvent.class,
                ClickConfirmCancelProposalPositiveButtonEvent.class,
                ClickConfirmCancelProposalNegativeButtonEvent.class,
                ProposalPricingBreakdownResponseEvent.class,
                ClickProposalPricingBreakdownBackBtnEvent.class,
                PaymentMethodClickedEvent.class,
                ProfileSwitcherClickedEvent.class,
                ChangePersonaRequestSent.class,
                ChangePersonaErrorEvent.class,
                PersonaChangeResponseEvent.class,
                PaymentNonceResponseEvent.class,
                ClickExpenseCodeDoneEvent.class,
                OnMultiLegClosedEvent.class,
                OnMultiLegCloseProposalEvent.class,
                OnMultiLegAcceptProposalEvent.class,
                OnMultiLegRequestProposalEvent.class,
                OnMultiLegResetToDestinationEvent.class,
                ClickBusStationDialogButtonEvent.class,
                ClickOnRequestProposalsAgainEvent.class,
                OnDemandExtraPassengersResponseEvent.class,
                ConfirmProposalEvent.class,
                TermsAndConditionsAcceptedEvent.class,
                TermsAndConditionsRejectedEvent.class,
                OnTermsAndConditionsProposalExpiredEvent.class,
                OnRequestingPaymentNonceProposalExpiredEvent.class,
                OnProposalExpenseCodeStateExpiredEvent.class,
                OnConfirmCancelProposalStateExpiredEvent.class,
                AcceptProposalRiderMissingCPFErrorPositiveBtnEvent.class,
                OnPrescheduledProposalExpiredEvent.class,
                ClickPrescheduledProposalExpiredPositiveButtonEvent.class,
                ClickPrescheduledProposalExpiredNegativeButtonEvent.class,
                OnMultiModalProposalExpiredEvent.class,
                FlowTrackerPreviousStepEvent.class);
    }

    // Returns null for event types this router does not handle.
    public static State routeProposalEvent(ProposalEventHandler presenter, State currentState, Event event) {
        // Assigned in every branch, including the final else, so the single return below always
        // has a defined value to give.
        State nextState;
        // Runs before the class checks, so it sees every event, even one that matches no branch
        // and ends with a null result. Any exception it throws stops routing before a handler is
        // called.
        presenter.verifyRequiredState(currentState, event);
        // Uses equals on Class objects rather than instanceof, so only an exact runtime class
        // matches. An instance of a subclass of a listed event falls through to the else and
        // yields null. Because each test pins the class, the cast in the matching branch cannot
        // throw ClassCastException.
        if (DestinationIsReadyForProposalEvent.class.equals(event.getClass())) {
            // Each branch hands the unchanged current state and the cast event to one presenter
            // method and returns whatever state it gives back, null included, with no check of its
            // own.
            nextState = presenter.onDestinationIsReadyForProposal(currentState, (DestinationIsReadyForProposalEvent) event);
        }else if (ProposalRequestSentEvent.class.equals(event.getClass())) {
            nextState = presenter.onProposalRequestSent(currentState, (ProposalRequestSentEvent) event);
        } else if (GetProposalResponseEvent.class.equals(event.getClass())) {
            nextState = presenter.onGetProposalResponse(currentState, (GetProposalResponseEvent) event);
        }else if(ProposalZoomTimerFinishedEvent.class.equals(event.getClass())) {
            nextState = presenter.onProposalZoomTimerFinished(currentState, (ProposalZoomTimerFinishedEvent) event);
        } else if (ClickConfirmProposalButtonEvent.class.equals(event.getClass())) {
            nextState = presenter.clickConfirmProposalButton(currentState, (ClickConfirmProposalButtonEvent) event);
        }else if(ClickProposalZoomButtonOriginPickupEvent.class.equals(event.getClass())) {
            nextState = presenter.clickProposalZoomButtonOriginPickup(currentState, (ClickProposalZoomButtonOriginPickupEvent) event);
        }else if(ClickProposalZoomButtonOriginDestinationEvent.class.equals(event.getClass())) {
            nextState = presenter.clickProposalZoomButtonOriginDestination(currentState, (ClickProposalZoomButtonOriginDestinationEvent) event);
        }else if(ProposalResponseProcessedEvent.class.equals(event.getClass())) {
            nextState = presenter.onProposalResponseProcessed(currentState, (ProposalResponseProcessedEvent) event);
        }else if (ClickProposalTryAgainEvent.class.equals(event.getClass())) {
            // Example: a ClickProposalTryAgainEvent fails the eight earlier tests, matches here as
            // the ninth, and the state from clickProposalTryAgain is returned unchanged.
            nextState = presenter.clickProposalTryAgain(currentState, (ClickProposalTryAgainEvent) event);
        } else if (ClickActivityBackButtonEvent.class.equals(event.getClass())) {
            // ClickActivityBackButtonEvent comes from the activity events package, not the
            // proposal one, yet it goes through the same verifyRequiredState call and presenter as
            // the proposal events.
            nextState = presenter.clickActivityBackButton(currentState, (ClickActivityBackButtonEvent) event);
        } else if (ProposalBackDialogConfirmationEvent.class.equals(event.getClass())) {
            nextState = presenter.onProposalBackDialogConfirmation(currentState, (ProposalBackDialogConfirmationEvent) event);
        } else if (ClickProposalAdapterItemEvent.class.equals(event.getClass())) {
            nextState = presenter.clickProposalAdapterItem(currentState, (ClickProposalAdapterItemEvent) event);
        }else if (ClickProposalAdapterPricingBreakdownEvent.class.equals(event.getClass())) {
            // The adapter's pricing breakdown click, the show event, the breakdown response and
            // its back button each have a distinct branch. Only the show event keeps the state by
            // construction; the others depend on what their handlers return.
            nextState = presenter.clickProposalAdapterPricingBreakdown(currentState, (ClickProposalAdapterPricingBreakdownEvent) event);
        }else if (ShowProposalPricingBreakdownEvent.class.equals(event.getClass())) {
            // Showing the breakdown does not change the state.
            presenter.showProposalPricingBreakdown(currentState, (ShowProposalPricingBreakdownEvent) event);
            // Reuses the very same State reference, so the caller sees no transition. Whatever the
            // presenter method returns, if anything, is ignored.
            nextState = currentState;
        } else if (OnProposalExpiredEvent.class.equals(event.getClass())) {
            // Expiry events each go to their own presenter method: this general one here, plus
            // separate ones further down for terms and conditions, payment nonce, expense code,
            // cancel confirmation, prescheduled and multi-modal cases.
            nextState = presenter.onProposalExpired(currentState, (OnProposalExpiredEvent) event);
        } else if (ClickProposalExpiredPositiveButtonEvent.class.equals(event.getClass())) {
            nextState = presenter.clickProposalExpiredPositiveButton(currentState, (ClickProposalExpiredPositiveButtonEvent) event);
        } else if (ClickProposalExpiredNegativeButtonEvent.class.equals(event.getClass())) {
            nextState = presenter.clickProposalExpiredNegativeButton(currentState, (ClickProposalExpiredNegativeButtonEvent) event);
        } else if (ClickCancelProposalButtonEvent.class.equals(event.getClass())) {
            // The cancel button, its positive and negative confirmations, and the
            // cancel-confirmation expiry event further down are four separate classes, each
            // matched here by exact class.
            nextState = presenter.clickCancelProposalButton(currentState, (ClickCancelProposalButtonEvent) event);
        } else if (ClickConfirmCancelProposalPositiveButtonEvent.class.equals(event.getClass())) {
            nextState = presenter.clickConfirmCancelProposalPositiveButton(currentState, (ClickConfirmCancelProposalPositiveButtonEvent) event);
        } else if (ClickConfirmCancelProposalNegativeButtonEvent.class.equals(event.getClass())) {
            nextState = presenter.clickConfirmCancelProposalNegativeButton(currentState, (ClickConfirmCancelProposalNegativeButtonEvent) event);
        } else if (ProposalPricingBreakdownResponseEvent.class.equals(event.getClass())) {
            nextState = presenter.onProposalPricingBreakdownResponse(currentState, (ProposalPricingBreakdownResponseEvent) event);
        } else if (ClickProposalPricingBreakdownBackBtnEvent.class.equals(event.getClass())) {
            nextState = presenter.clickProposalPricingBreakdownBackButton(currentState, (ClickProposalPricingBreakdownBackBtnEvent) event);
        } else if (PaymentMethodClickedEvent.class.equals(event.getClass())) {
            // The toolbar events from here through PersonaChangeResponseEvent share this chain
            // with proposal events. Whenever this router handles them, they also pass through
            // verifyRequiredState first.
            nextState = presenter.onPaymentMethodClicked(currentState, (PaymentMethodClickedEvent) event);
        } else if (ProfileSwitcherClickedEvent.class.equals(event.getClass())) {
            nextState = presenter.onProfileSwitcherClicked(currentState, (ProfileSwitcherClickedEvent) event);
        } else if (ChangePersonaRequestSent.class.equals(event.getClass())) {
            nextState = presenter.onChangePersonaRequestSent(currentState, (ChangePersonaRequestSent) event);
        } else if (ChangePersonaErrorEvent.class.equals(event.getClass())) {
            nextState = presenter.onChangePersonaError(currentState, (ChangePersonaErrorEvent) event);
        } else if (PersonaChangeResponseEvent.class.equals(event.getClass())) {
            nextState = presenter.onPersonaChangeResponse(currentState, (PersonaChangeResponseEvent) event);
        } else if (PaymentNonceResponseEvent.class.equals(event.getClass())) {
            nextState = presenter.onPaymentNonceResponse(currentState, (PaymentNonceResponseEvent) event);
        } else if (ClickExpenseCodeDoneEvent.class.equals(event.getClass())) {
            nextState = presenter.clickExpenseCodeDone(currentState, (ClickExpenseCodeDoneEvent) event);
        } else if (OnMultiLegClosedEvent.class.equals(event.getClass())) {
            // Each of the five multi-leg events maps to one presenter method. Their position in
            // the chain only affects how many comparisons run, since no two distinct classes can
            // both equal the event's class.
            nextState = presenter.onMultiLegClosed(currentState, (OnMultiLegClosedEvent) event);
        } else if (OnMultiLegCloseProposalEvent.class.equals(event.getClass())) {
            nextState = presenter.onMultiLegCloseProposal(currentState, (OnMultiLegCloseProposalEvent) event);
        } else if (OnMultiLegAcceptProposalEvent.class.equals(event.getClass())) {
            nextState = presenter.onMultiLegAcceptProposal(currentState, (OnMultiLegAcceptProposalEvent) event);
        } else if (OnMultiLegRequestProposalEvent.class.equals(event.getClass())) {
            nextState = presenter.onMultiLegRequestProposal(currentState, (OnMultiLegRequestProposalEvent) event);
        } else if (OnMultiLegResetToDestinationEvent.class.equals(event.getClass())) {
            nextState = presenter.onMultiLegResetToDestination(currentState, (OnMultiLegResetToDestinationEvent) event);
        } else if (ClickBusStationDialogButtonEvent.class.equals(event.getClass())) {
            nextState = presenter.clickBusStationDialogButton(currentState, (ClickBusStationDialogButtonEvent) event);
        } else if (ClickOnRequestProposalsAgainEvent.class.equals(event.getClass())) {
            nextState = presenter.clickOnRequestProposalsAgain(currentState, (ClickOnRequestProposalsAgainEvent) event);
        } else if (OnDemandExtraPassengersResponseEvent.class.equals(event.getClass())) {
            nextState = presenter.onDemandExtraPassengersResponse(currentState, (OnDemandExtraPassengersResponseEvent) event);
        } else if (ConfirmProposalEvent.class.equals(event.getClass())) {
            // ConfirmProposalEvent and ClickConfirmProposalButtonEvent are different classes and
            // reach different presenter methods, confirmProposal and clickConfirmProposalButton.
            nextState = presenter.confirmProposal(currentState, (ConfirmProposalEvent) event);
        } else if (TermsAndConditionsAcceptedEvent.class.equals(event.getClass())) {
            // Terms accepted and terms rejected are separate events, and their expiry event
            // further down is a third; each is matched independently.
            nextState = presenter.onTermsAndConditionsAccepted(currentState, (TermsAndConditionsAcceptedEvent) event);
        } else if (TermsAndConditionsRejectedEvent.class.equals(event.getClass())) {
            nextState = presenter.onTermsAndConditionsRejected(currentState, (TermsAndConditionsRejectedEvent) event);
        }  else if (OnTermsAndConditionsProposalExpiredEvent.class.equals(event.getClass())) {
            nextState = presenter.onTermsAndConditionsProposalExpired(currentState, (OnTermsAndConditionsProposalExpiredEvent) event);
        } else if (OnRequestingPaymentNonceProposalExpiredEvent.class.equals(event.getClass())) {
            nextState = presenter.onRequestingPaymentNonceProposalExpired(currentState, (OnRequestingPaymentNonceProposalExpiredEvent) event);
        } else if (OnProposalExpenseCodeStateExpiredEvent.class.equals(event.getClass())) {
            nextState = presenter.onProposalExpenseCodeStateExpired(currentState, (OnProposalExpenseCodeStateExpiredEvent) event);
        } else if (OnConfirmCancelProposalStateExpiredEvent.class.equals(event.getClass())) {
            nextState = presenter.onConfirmCancelProposalStateExpired(currentState, (OnConfirmCancelProposalStateExpiredEvent) event);
        } else if (AcceptProposalRiderMissingCPFErrorPositiveBtnEvent.class.equals(event.getClass())) {
            nextState = presenter.acceptProposalRiderMissingCpfErrorPositiveButton(currentState, (AcceptProposalRiderMissingCPFErrorPositiveBtnEvent)event);
        } else if (OnPrescheduledProposalExpiredEvent.class.equals(event.getClass())) {
            // The prescheduled expiry event and its two button events are separate classes from
            // OnProposalExpiredEvent and its buttons, so each reaches a different presenter
            // method.
            nextState = presenter.onPrescheduledProposalExpired(currentState, (OnPrescheduledProposalExpiredEvent) event);
        }else if (ClickPrescheduledProposalExpiredPositiveButtonEvent.class.equals(event.getClass())) {
            nextState = presenter.clickPrescheduledProposalExpiredPositiveButton(currentState, (ClickPrescheduledProposalExpiredPositiveButtonEvent) event);
        } else if (ClickPrescheduledProposalExpiredNegativeButtonEvent.class.equals(event.getClass())) {
            nextState = presenter.clickPrescheduledProposalExpiredNegativeButton(currentState, (ClickPrescheduledProposalExpiredNegativeButtonEvent) event);
        } else if (OnMultiModalProposalExpiredEvent.class.equals(event.getClass())) {
            nextState = presenter.onMultiModalProposalExpired(currentState, (OnMultiModalProposalExpiredEvent) event);
        } else if (FlowTrackerPreviousStepEvent.class.equals(event.getClass())) {
            // This is the last of fifty checks. An unmatched event runs through all of them before
            // reaching the else, so the cost of a miss grows with the length of the chain.
            nextState = presenter.onFlowTrackerPreviousStep(currentState, (FlowTrackerPreviousStepEvent) event);
        }else {
            // Callers must treat null as not handled rather than as a state. No presenter handler
            // runs for such an event, though verifyRequiredState has already been called with it.
            nextState = null;
        }
        // Returns the handler's state as it is, without comparing it to currentState.
        return nextState;
    }
}
