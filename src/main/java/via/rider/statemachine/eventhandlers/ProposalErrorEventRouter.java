/*
 * Routes proposal error events and related button events to methods of a
 * ProposalErrorEventHandler, chosen by each event's exact runtime class. getErrorEventClasses
 * lists 56 event classes, and dispatchErrorEvent has one branch for each of those same classes, in
 * the same order. A dispatch first hands the current State and the event to the handler's
 * verifyRequiredState. It then calls the one method for that class and returns the State it
 * yields. Any other class comes back as null, so a new event type needs both a list entry and a
 * branch.
 */
package via.rider.statemachine.eventhandlers;

import java.util.Arrays;
import java.util.List;

import via.rider.statemachine.events.ClickApiErrorDialogButtonEvent;
import via.rider.statemachine.events.GoToStoreEvent;
import via.rider.statemachine.events.proposal.error.AcceptProposalAcceptanceRefusedErrorEvent;
import via.rider.statemachine.events.proposal.error.AcceptProposalAuthErrorEvent;
import via.rider.statemachine.events.proposal.error.AcceptProposalCantProposalSmallVanWithCBErrorEvent;
import via.rider.statemachine.events.proposal.error.AcceptProposalCreditCardInvalidErrorEvent;
import via.rider.statemachine.events.proposal.error.AcceptProposalDoubleBookingErrorEvent;
import via.rider.statemachine.events.proposal.error.AcceptProposalErrorEvent;
import via.rider.statemachine.events.proposal.error.AcceptProposalPaymentMethodNotSupportedErrorEvent;
import via.rider.statemachine.events.proposal.error.AcceptProposalRefusedErrorEvent;
import via.rider.statemachine.events.proposal.error.AcceptProposalRiderMissingCPFErrorEvent;
import via.rider.statemachine.events.proposal.error.AcceptProposalUnsupportedAppVersionEvent;
import via.rider.statemachine.events.proposal.error.AcceptProposalVoucherCodeErrorEvent;
import via.rider.statemachine.events.proposal.error.AcceptProposalVoucherErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalAccountInactiveErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalAuthErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalEmailVerificationErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalPricingBreakdownInactiveErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalPricingBreakdownResponseErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalResetDestinationErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalResetOriginErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalRideRefusedErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalSkipBillingAnnouncementErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalSubscriptionRequiredErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalUnsupportedAppVersionEvent;
import via.rider.statemachine.events.proposal.error.PaymentNonceErrorEvent;
import via.rider.statemachine.events.proposal.error.ProposalPricingBreakdownErrorEvent;
import via.rider.statemachine.events.proposal.error.ProposalResetToFirstIdleStateErrorEvent;
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalAcceptanceRefusedErrorNegativeBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalAuthErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalCantProposalSmallVanWithCBErrorMultipleProposalsOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalCantProposalSmallVanWithCBErrorSingleProposalOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalDoubleBookingErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalNoAvailableDriverEvent;
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalPaymentMethodNotSupportedErrorAnnouncementPositiveBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalRefusedErrorCancelBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalRefusedErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.GetProposalAccountInactiveNegativeBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.GetProposalAccountInactivePositiveBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.GetProposalAuthErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.GetProposalEmailVerificationErrorDismissBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.GetProposalEmailVerificationErrorResendEmailBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.GetProposalEmailVerificationErrorResendEmailDoneEvent;
import via.rider.statemachine.events.proposal.error.actions.GetProposalErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.GetProposalResetDestinationErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.GetProposalResetOriginErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.GetProposalRideRefusedErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.GetProposalSkipBillingAnnouncementErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.GetProposalSubscriptionRequiredErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.PaymentNonceErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.ProposalPricingBreakdownErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.UnsupportedAppVersionErrorCancelBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.UnsupportedAppVersionErrorUpdateBtnEvent;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * Has no fields and holds only two static methods. All the state it touches comes in as arguments
 * and goes back as the return value, and the handler passed in does the per-event work.
 */
public final class ProposalErrorEventRouter {
    /**
     * Gives the set of event classes that dispatchErrorEvent can route. Each class here matches
     * exactly one branch of that chain, and the chain has no branch for a class missing here. The
     * result is a raw List whose elements are Class objects.
     */
    public static List getErrorEventClasses(ProposalErrorEventHandler handler) {
        // Arrays.asList wraps a fresh array on every call, so each caller gets its own fixed-size
        // list: set works, but add or remove throws UnsupportedOperationException. The order
        // follows the dispatch chain, starting with GetProposalErrorEvent and ending with the two
        // payment-method announcement button events.
        return Arrays.asList(new Class[]{GetProposalErrorEvent.class, ClickApiErrorDialogButtonEvent.class, GetProposalAuthErrorEvent.class, GetProposalEmailVerificationErrorEvent.class, GetProposalResetOriginErrorEvent.class, GetProposalResetDestinationErrorEvent.class, GetProposalRideRefusedErrorEvent.class, GetProposalSkipBillingAnnouncementErrorEvent.class, GetProposalSubscriptionRequiredErrorEvent.class, GetProposalErrorOkBtnEvent.class, GetProposalResetOriginErrorOkBtnEvent.class, GetProposalAuthErrorOkBtnEvent.class, GetProposalRideRefusedErrorOkBtnEvent.class, GetProposalEmailVerificationErrorDismissBtnEvent.class, GetProposalEmailVerificationErrorResendEmailBtnEvent.class, GetProposalEmailVerificationErrorResendEmailDoneEvent.class, GetProposalSkipBillingAnnouncementErrorOkBtnEvent.class, GetProposalResetDestinationErrorOkBtnEvent.class, GetProposalSubscriptionRequiredErrorOkBtnEvent.class, GetProposalPricingBreakdownResponseErrorEvent.class, GetProposalPricingBreakdownInactiveErrorEvent.class, AcceptProposalErrorEvent.class, AcceptProposalAuthErrorEvent.class, AcceptProposalCantProposalSmallVanWithCBErrorEvent.class, AcceptProposalDoubleBookingErrorEvent.class, AcceptProposalRefusedErrorEvent.class, AcceptProposalVoucherErrorEvent.class, AcceptProposalErrorOkBtnEvent.class, AcceptProposalAuthErrorOkBtnEvent.class, AcceptProposalDoubleBookingErrorOkBtnEvent.class, AcceptProposalRefusedErrorOkBtnEvent.class, AcceptProposalRefusedErrorCancelBtnEvent.class, AcceptProposalCantProposalSmallVanWithCBErrorSingleProposalOkBtnEvent.class, AcceptProposalCantProposalSmallVanWithCBErrorMultipleProposalsOkBtnEvent.class, ProposalPricingBreakdownErrorEvent.class, ProposalPricingBreakdownErrorOkBtnEvent.class, PaymentNonceErrorEvent.class, PaymentNonceErrorOkBtnEvent.class, GetProposalUnsupportedAppVersionEvent.class, AcceptProposalUnsupportedAppVersionEvent.class, UnsupportedAppVersionErrorUpdateBtnEvent.class, UnsupportedAppVersionErrorCancelBtnEvent.class, GoToStoreEvent.class, AcceptProposalNoAvailableDriverEvent.class, GetProposalAccountInactiveErrorEvent.class, GetProposalAccountInactivePositiveBtnEvent.class, GetProposalAccountInactiveNegativeBtnEvent.class, AcceptProposalAcceptanceRefusedErrorEvent.class, AcceptProposalAcceptanceRefusedErrorNegativeBtnEvent.class, AcceptProposalCreditCardInvalidErrorEvent.class, AcceptProposalPaymentMethodNotSupportedErrorEvent.class, AcceptProposalRiderMissingCPFErrorEvent.class, AcceptProposalVoucherCodeErrorEvent.class, ProposalResetToFirstIdleStateErrorEvent.class, AcceptProposalPaymentMethodNotSupportedErrorAnnouncementPositiveBtnEvent.class, AcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtnEvent.class});
    }

    /**
     * Takes the current State and one event and returns the State that follows it. The handler
     * must be non-null, since verifyRequiredState is called on it unconditionally. The event must
     * be non-null too, because the first comparison calls event.getClass() and would throw
     * NullPointerException.
     */
    public static State dispatchErrorEvent(ProposalErrorEventHandler handler, State state, Event event) {
        // Runs before any class test, for every event, including those that end in the null
        // branch. Whatever the handler checks here happens ahead of the per-event method, and if
        // it throws, no per-event method runs.
        handler.verifyRequiredState(state, event);
        // Matching uses Class.equals on the exact runtime class, not instanceof, so a subclass of
        // a listed event matches no branch and yields null. The listed classes are distinct, so at
        // most one branch can match, and reordering the chain changes only how many comparisons
        // run. For example, an AcceptProposalErrorEvent fails against 21 classes before its
        // branch, the 22nd, is taken.
        if (GetProposalErrorEvent.class.equals(event.getClass())) {
            // The cast cannot fail, since the branch test has just confirmed the exact class; the
            // same holds for every cast below. The handler's return value replaces state, and that
            // is what the method returns.
            state = handler.onGetProposalError(state, (GetProposalErrorEvent) event);
        } else if (ClickApiErrorDialogButtonEvent.class.equals(event.getClass())) {
            // ClickApiErrorDialogButtonEvent is imported from via.rider.statemachine.events rather
            // than the proposal error packages, yet it is routed here and appears in
            // getErrorEventClasses like the others.
            state = handler.onClickApiErrorDialogButton(state, (ClickApiErrorDialogButtonEvent) event);
        } else if (GetProposalAuthErrorEvent.class.equals(event.getClass())) {
            state = handler.onGetProposalAuthError(state, (GetProposalAuthErrorEvent) event);
        } else if (GetProposalEmailVerificationErrorEvent.class.equals(event.getClass())) {
            state = handler.onGetProposalEmailVerificationError(state, (GetProposalEmailVerificationErrorEvent) event);
        } else if (GetProposalResetOriginErrorEvent.class.equals(event.getClass())) {
            state = handler.onGetProposalResetOriginError(state, (GetProposalResetOriginErrorEvent) event);
        } else if (GetProposalResetDestinationErrorEvent.class.equals(event.getClass())) {
            state = handler.onGetProposalResetDestinationError(state, (GetProposalResetDestinationErrorEvent) event);
        } else if (GetProposalRideRefusedErrorEvent.class.equals(event.getClass())) {
            state = handler.onGetProposalRideRefusedError(state, (GetProposalRideRefusedErrorEvent) event);
        } else if (GetProposalSkipBillingAnnouncementErrorEvent.class.equals(event.getClass())) {
            state = handler.onGetProposalSkipBillingAnnouncementError(state, (GetProposalSkipBillingAnnouncementErrorEvent) event);
        } else if (GetProposalSubscriptionRequiredErrorEvent.class.equals(event.getClass())) {
            state = handler.onGetProposalSubscriptionRequiredError(state, (GetProposalSubscriptionRequiredErrorEvent) event);
        } else if (GetProposalErrorOkBtnEvent.class.equals(event.getClass())) {
            // These action-package events each get their own handler method, separate from the
            // error event of the same name stem. GetProposalErrorEvent goes to onGetProposalError,
            // while GetProposalErrorOkBtnEvent goes to onGetProposalErrorOkBtn.
            state = handler.onGetProposalErrorOkBtn(state, (GetProposalErrorOkBtnEvent) event);
        } else if (GetProposalResetOriginErrorOkBtnEvent.class.equals(event.getClass())) {
            state = handler.onGetProposalResetOriginErrorOkBtn(state, (GetProposalResetOriginErrorOkBtnEvent) event);
        } else if (GetProposalAuthErrorOkBtnEvent.class.equals(event.getClass())) {
            state = handler.onGetProposalAuthErrorOkBtn(state, (GetProposalAuthErrorOkBtnEvent) event);
        } else if (GetProposalRideRefusedErrorOkBtnEvent.class.equals(event.getClass())) {
            state = handler.onGetProposalRideRefusedErrorOkBtn(state, (GetProposalRideRefusedErrorOkBtnEvent) event);
        } else if (GetProposalEmailVerificationErrorDismissBtnEvent.class.equals(event.getClass())) {
            // Three email-verification action events are routed here, dismiss, resend and
            // resend-done, each to its own method.
            state = handler.onGetProposalEmailVerificationErrorDismissBtn(state, (GetProposalEmailVerificationErrorDismissBtnEvent) event);
        } else if (GetProposalEmailVerificationErrorResendEmailBtnEvent.class.equals(event.getClass())) {
            state = handler.onGetProposalEmailVerificationErrorResendEmailBtn(state, (GetProposalEmailVerificationErrorResendEmailBtnEvent) event);
        } else if (GetProposalEmailVerificationErrorResendEmailDoneEvent.class.equals(event.getClass())) {
            state = handler.onGetProposalEmailVerificationErrorResendEmailDone(state, (GetProposalEmailVerificationErrorResendEmailDoneEvent) event);
        } else if (GetProposalSkipBillingAnnouncementErrorOkBtnEvent.class.equals(event.getClass())) {
            state = handler.onGetProposalSkipBillingAnnouncementErrorOkBtn(state, (GetProposalSkipBillingAnnouncementErrorOkBtnEvent) event);
        } else if (GetProposalResetDestinationErrorOkBtnEvent.class.equals(event.getClass())) {
            state = handler.onGetProposalResetDestinationErrorOkBtn(state, (GetProposalResetDestinationErrorOkBtnEvent) event);
        } else if (GetProposalSubscriptionRequiredErrorOkBtnEvent.class.equals(event.getClass())) {
            state = handler.onGetProposalSubscriptionRequiredErrorOkBtn(state, (GetProposalSubscriptionRequiredErrorOkBtnEvent) event);
        } else if (GetProposalPricingBreakdownResponseErrorEvent.class.equals(event.getClass())) {
            // Unlike the other branches, the handler's result is not assigned. State keeps the
            // value passed in, so dispatchErrorEvent returns the incoming State for this event.
            handler.onGetProposalPricingBreakdownResponseError(state, (GetProposalPricingBreakdownResponseErrorEvent) event);
        } else if (GetProposalPricingBreakdownInactiveErrorEvent.class.equals(event.getClass())) {
            // As in the branch above, nothing is assigned, so the incoming State is returned as is
            // for GetProposalPricingBreakdownInactiveErrorEvent.
            handler.onGetProposalPricingBreakdownInactiveError(state, (GetProposalPricingBreakdownInactiveErrorEvent) event);
        } else if (AcceptProposalErrorEvent.class.equals(event.getClass())) {
            state = handler.onAcceptProposalError(state, (AcceptProposalErrorEvent) event);
        } else if (AcceptProposalAuthErrorEvent.class.equals(event.getClass())) {
            state = handler.onAcceptProposalAuthError(state, (AcceptProposalAuthErrorEvent) event);
        } else if (AcceptProposalCantProposalSmallVanWithCBErrorEvent.class.equals(event.getClass())) {
            state = handler.onAcceptProposalCantProposalSmallVanWithCBError(state, (AcceptProposalCantProposalSmallVanWithCBErrorEvent) event);
        } else if (AcceptProposalDoubleBookingErrorEvent.class.equals(event.getClass())) {
            state = handler.onAcceptProposalDoubleBookingError(state, (AcceptProposalDoubleBookingErrorEvent) event);
        } else if (AcceptProposalRefusedErrorEvent.class.equals(event.getClass())) {
            state = handler.onAcceptProposalRefusedError(state, (AcceptProposalRefusedErrorEvent) event);
        } else if (AcceptProposalVoucherErrorEvent.class.equals(event.getClass())) {
            state = handler.onAcceptProposalVoucherError(state, (AcceptProposalVoucherErrorEvent) event);
        } else if (AcceptProposalErrorOkBtnEvent.class.equals(event.getClass())) {
            state = handler.onAcceptProposalErrorOkBtn(state, (AcceptProposalErrorOkBtnEvent) event);
        } else if (AcceptProposalAuthErrorOkBtnEvent.class.equals(event.getClass())) {
            state = handler.onAcceptProposalAuthErrorOkBtn(state, (AcceptProposalAuthErrorOkBtnEvent) event);
        } else if (AcceptProposalDoubleBookingErrorOkBtnEvent.class.equals(event.getClass())) {
            state = handler.onAcceptProposalDoubleBookingErrorOkBtn(state, (AcceptProposalDoubleBookingErrorOkBtnEvent) event);
        } else if (AcceptProposalRefusedErrorOkBtnEvent.class.equals(event.getClass())) {
            state = handler.onAcceptProposalRefusedErrorOkBtn(state, (AcceptProposalRefusedErrorOkBtnEvent) event);
        } else if (AcceptProposalRefusedErrorCancelBtnEvent.class.equals(event.getClass())) {
            state = handler.onAcceptProposalRefusedErrorCancelBtn(state, (AcceptProposalRefusedErrorCancelBtnEvent) event);
        } else if (AcceptProposalCantProposalSmallVanWithCBErrorSingleProposalOkBtnEvent.class.equals(event.getClass())) {
            // The CantProposalSmallVanWithCB error has two distinct button events, single-proposal
            // and multiple-proposals, each with its own handler method. The error event itself is
            // handled earlier by onAcceptProposalCantProposalSmallVanWithCBError.
            state = handler.onAcceptProposalCantProposalSmallVanWithCBErrorSingleProposalOkBtn(state, (AcceptProposalCantProposalSmallVanWithCBErrorSingleProposalOkBtnEvent) event);
        } else if (AcceptProposalCantProposalSmallVanWithCBErrorMultipleProposalsOkBtnEvent.class.equals(event.getClass())) {
            state = handler.onAcceptProposalCantProposalSmallVanWithCBErrorMultipleProposalsOkBtn(state, (AcceptProposalCantProposalSmallVanWithCBErrorMultipleProposalsOkBtnEvent) event);
        } else if (ProposalPricingBreakdownErrorEvent.class.equals(event.getClass())) {
            // ProposalPricingBreakdownErrorEvent is a different class from the two
            // GetProposalPricingBreakdown events above, and here the handler's result does replace
            // state.
            state = handler.onProposalPricingBreakdownError(state, (ProposalPricingBreakdownErrorEvent) event);
        } else if (ProposalPricingBreakdownErrorOkBtnEvent.class.equals(event.getClass())) {
            state = handler.onProposalPricingBreakdownErrorOkBtn(state, (ProposalPricingBreakdownErrorOkBtnEvent) event);
        } else if (PaymentNonceErrorEvent.class.equals(event.getClass())) {
            state = handler.onPaymentNonceError(state, (PaymentNonceErrorEvent) event);
        } else if (PaymentNonceErrorOkBtnEvent.class.equals(event.getClass())) {
            state = handler.onPaymentNonceErrorOkBtn(state, (PaymentNonceErrorOkBtnEvent) event);
        } else if (GetProposalUnsupportedAppVersionEvent.class.equals(event.getClass())) {
            // The unsupported-app-version case has separate GetProposal and AcceptProposal events
            // with separate handler methods. The update and cancel button events that follow carry
            // no such prefix and route to one method each.
            state = handler.onGetProposalUnsupportedAppVersion(state, (GetProposalUnsupportedAppVersionEvent) event);
        } else if (AcceptProposalUnsupportedAppVersionEvent.class.equals(event.getClass())) {
            state = handler.onAcceptProposalUnsupportedAppVersion(state, (AcceptProposalUnsupportedAppVersionEvent) event);
        } else if (UnsupportedAppVersionErrorUpdateBtnEvent.class.equals(event.getClass())) {
            state = handler.onUnsupportedAppVersionErrorUpdateBtn(state, (UnsupportedAppVersionErrorUpdateBtnEvent) event);
        } else if (UnsupportedAppVersionErrorCancelBtnEvent.class.equals(event.getClass())) {
            state = handler.onUnsupportedAppVersionErrorCancelBtn(state, (UnsupportedAppVersionErrorCancelBtnEvent) event);
        } else if (GoToStoreEvent.class.equals(event.getClass())) {
            // GoToStoreEvent, like ClickApiErrorDialogButtonEvent, is imported from
            // via.rider.statemachine.events, not from the proposal error packages.
            state = handler.onGoToStore(state, (GoToStoreEvent) event);
        } else if (AcceptProposalNoAvailableDriverEvent.class.equals(event.getClass())) {
            state = handler.onAcceptProposalNoAvailableDriver(state, (AcceptProposalNoAvailableDriverEvent) event);
        } else if (GetProposalAccountInactiveErrorEvent.class.equals(event.getClass())) {
            state = handler.onGetProposalAccountInactiveError(state, (GetProposalAccountInactiveErrorEvent) event);
        } else if (GetProposalAccountInactivePositiveBtnEvent.class.equals(event.getClass())) {
            state = handler.onGetProposalAccountInactivePositiveBtn(state, (GetProposalAccountInactivePositiveBtnEvent) event);
        } else if (GetProposalAccountInactiveNegativeBtnEvent.class.equals(event.getClass())) {
            state = handler.onGetProposalAccountInactiveNegativeBtn(state, (GetProposalAccountInactiveNegativeBtnEvent) event);
        } else if (AcceptProposalAcceptanceRefusedErrorEvent.class.equals(event.getClass())) {
            state = handler.onAcceptProposalAcceptanceRefusedError(state, (AcceptProposalAcceptanceRefusedErrorEvent) event);
        } else if (AcceptProposalAcceptanceRefusedErrorNegativeBtnEvent.class.equals(event.getClass())) {
            state = handler.onAcceptProposalAcceptanceRefusedErrorNegativeBtn(state, (AcceptProposalAcceptanceRefusedErrorNegativeBtnEvent) event);
        } else if (AcceptProposalCreditCardInvalidErrorEvent.class.equals(event.getClass())) {
            // Each of the next five error events goes to one handler method and has no OK-button
            // class of its own in this router. The payment-method-not-supported error is followed
            // later by two announcement button events.
            state = handler.onAcceptProposalCreditCardInvalidError(state, (AcceptProposalCreditCardInvalidErrorEvent) event);
        } else if (AcceptProposalPaymentMethodNotSupportedErrorEvent.class.equals(event.getClass())) {
            state = handler.onAcceptProposalPaymentMethodNotSupportedError(state, (AcceptProposalPaymentMethodNotSupportedErrorEvent) event);
        } else if (AcceptProposalRiderMissingCPFErrorEvent.class.equals(event.getClass())) {
            state = handler.onAcceptProposalRiderMissingCPFError(state, (AcceptProposalRiderMissingCPFErrorEvent) event);
        } else if (AcceptProposalVoucherCodeErrorEvent.class.equals(event.getClass())) {
            state = handler.onAcceptProposalVoucherCodeError(state, (AcceptProposalVoucherCodeErrorEvent) event);
        } else if (ProposalResetToFirstIdleStateErrorEvent.class.equals(event.getClass())) {
            state = handler.onProposalResetToFirstIdleStateError(state, (ProposalResetToFirstIdleStateErrorEvent) event);
        } else if (AcceptProposalPaymentMethodNotSupportedErrorAnnouncementPositiveBtnEvent.class.equals(event.getClass())) {
            // The positive and negative announcement buttons go to separate handler methods. These
            // are the last classes in both getErrorEventClasses and the chain.
            state = handler.onAcceptProposalPaymentMethodNotSupportedErrorAnnouncementPositiveBtn(state, (AcceptProposalPaymentMethodNotSupportedErrorAnnouncementPositiveBtnEvent) event);
        } else if (AcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtnEvent.class.equals(event.getClass())) {
            state = handler.onAcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtn(state, (AcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtnEvent) event);
        } else {
            // Reached for any class outside the 56 listed. The null replaces the incoming state,
            // so the caller receives null rather than the State it passed in.
            state = null;
        }
        // Returns whichever outcome the branches produced: the handler's new State, the unchanged
        // input for the two pricing-breakdown branches, or null for an unmatched class.
        return state;
    }
}
