/*
 * Declares the handler contract a state machine uses to react to proposal error events and to the
 * follow-up action events for those errors. Every method has the same shape: it takes the current
 * State and one event type and gives back a State, with no default body. Error events come from
 * the proposal error package and the follow-up events from its actions subpackage; two events,
 * GoToStoreEvent and ClickApiErrorDialogButtonEvent, come from the general events package instead.
 * The interface holds no fields, so any state an implementation carries between an error and its
 * follow-up events lives in the implementing class or in the State passed around.
 */
package via.rider.statemachine.eventhandlers;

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
import via.statemachine.State;
import via.statemachine.interfaces.IEventHandler;

/**
 * Because IEventHandler is extended rather than implemented, a class implementing this interface
 * takes on both contracts, and it must provide a body for every method declared below.
 */
public interface ProposalErrorEventHandler extends IEventHandler {
    /**
     * Takes an unsupported-payment-method error from the accept step. Its two follow-up events,
     * the announcement positive and negative buttons, have their own handlers further down, so the
     * error and the choice between them reach an implementation as separate calls.
     */
    State onAcceptProposalPaymentMethodNotSupportedError(
            State state,
            AcceptProposalPaymentMethodNotSupportedErrorEvent event);

    /**
     * The event types split into two families by prefix: Get handlers take failures of the step
     * that fetches a proposal, and Accept handlers take failures of the step that accepts one.
     * Most error handlers in either family have a matching handler for their OkBtn event in the
     * actions package.
     */
    State onGetProposalError(State state, GetProposalErrorEvent event);

    State onGetProposalRideRefusedError(State state, GetProposalRideRefusedErrorEvent event);

    /**
     * This error has three follow-up handlers, for the dismiss button, the resend-email button and
     * the resend-done event. Only the last of these is not a button event, so an implementation
     * may be called for it separately from either button.
     */
    State onGetProposalEmailVerificationError(State state, GetProposalEmailVerificationErrorEvent event);

    /**
     * Declared next to the error it belongs to, not with the button handlers, even though its
     * event type comes from the actions package like the buttons do.
     */
    State onGetProposalEmailVerificationErrorResendEmailDone(State state, GetProposalEmailVerificationErrorResendEmailDoneEvent event);

    State onGetProposalSkipBillingAnnouncementError(State state, GetProposalSkipBillingAnnouncementErrorEvent event);

    State onGetProposalResetDestinationError(State state, GetProposalResetDestinationErrorEvent event);

    State onGetProposalResetOriginError(State state, GetProposalResetOriginErrorEvent event);

    State onGetProposalSubscriptionRequiredError(State state, GetProposalSubscriptionRequiredErrorEvent event);

    /**
     * Unlike most errors here, which have a single OkBtn follow-up, this one has both a positive
     * and a negative button handler, declared further down.
     */
    State onGetProposalAccountInactiveError(State state, GetProposalAccountInactiveErrorEvent event);

    /**
     * The update and cancel button events for this error carry no Get or Accept prefix. The same
     * two handlers further down therefore also serve as the follow-ups for
     * onAcceptProposalUnsupportedAppVersion.
     */
    State onGetProposalUnsupportedAppVersion(State state, GetProposalUnsupportedAppVersionEvent event);

    State onGetProposalPricingBreakdownInactiveError(State state, GetProposalPricingBreakdownInactiveErrorEvent event);

    State onAcceptProposalCreditCardInvalidError(State state, AcceptProposalCreditCardInvalidErrorEvent event);

    /**
     * This error event and its OkBtn event carry no Get or Accept prefix, so nothing in this
     * interface ties them to either the fetch step or the accept step of a proposal.
     */
    State onPaymentNonceError(State state, PaymentNonceErrorEvent event);

    /**
     * One of the few follow-up handlers declared directly after its error rather than grouped with
     * the other button handlers lower in the file.
     */
    State onPaymentNonceErrorOkBtn(State state, PaymentNonceErrorOkBtnEvent event);

    State onAcceptProposalError(State state, AcceptProposalErrorEvent event);

    State onAcceptProposalAcceptanceRefusedError(State state, AcceptProposalAcceptanceRefusedErrorEvent event);

    State onAcceptProposalDoubleBookingError(State state, AcceptProposalDoubleBookingErrorEvent event);

    State onAcceptProposalVoucherError(State state, AcceptProposalVoucherErrorEvent event);

    State onAcceptProposalVoucherCodeError(State state, AcceptProposalVoucherCodeErrorEvent event);

    State onAcceptProposalRiderMissingCPFError(State state, AcceptProposalRiderMissingCPFErrorEvent event);

    State onAcceptProposalRefusedError(State state, AcceptProposalRefusedErrorEvent event);

    State onGetProposalAuthError(State state, GetProposalAuthErrorEvent event);

    State onGetProposalPricingBreakdownResponseError(State state, GetProposalPricingBreakdownResponseErrorEvent event);

    /**
     * Three pricing-breakdown events are declared: an inactive error, a response error and this
     * unprefixed one. Only this unprefixed event has an OkBtn follow-up in the interface, at
     * onProposalPricingBreakdownErrorOkBtn.
     */
    State onProposalPricingBreakdownError(State state, ProposalPricingBreakdownErrorEvent event);

    State onGetProposalEmailVerificationErrorResendEmailBtn(State state, GetProposalEmailVerificationErrorResendEmailBtnEvent event);

    State onGetProposalSkipBillingAnnouncementErrorOkBtn(State state, GetProposalSkipBillingAnnouncementErrorOkBtnEvent event);

    State onGetProposalSubscriptionRequiredErrorOkBtn(State state, GetProposalSubscriptionRequiredErrorOkBtnEvent event);

    State onGetProposalRideRefusedErrorOkBtn(State state, GetProposalRideRefusedErrorOkBtnEvent event);

    /**
     * Its event type is imported from the general events package rather than the proposal error
     * packages. Other handler interfaces could therefore declare the same event, and any type
     * implementing several of them needs only one method with this exact signature.
     */
    State onGoToStore(State state, GoToStoreEvent event);

    State onGetProposalEmailVerificationErrorDismissBtn(State state, GetProposalEmailVerificationErrorDismissBtnEvent event);

    /**
     * Although its event type sits in the actions package with the button events, its name does
     * not describe a button. No matching error event is declared anywhere in this interface.
     */
    State onAcceptProposalNoAvailableDriver(State state, AcceptProposalNoAvailableDriverEvent event);

    State onProposalPricingBreakdownErrorOkBtn(State state, ProposalPricingBreakdownErrorOkBtnEvent event);

    /**
     * This handler and the negative-button handler that follows are the two follow-ups of
     * onAcceptProposalPaymentMethodNotSupportedError declared at the top of the interface.
     */
    State onAcceptProposalPaymentMethodNotSupportedErrorAnnouncementPositiveBtn(State state, AcceptProposalPaymentMethodNotSupportedErrorAnnouncementPositiveBtnEvent event);

    State onAcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtn(State state, AcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtnEvent event);

    State onGetProposalErrorOkBtn(State state, GetProposalErrorOkBtnEvent event);

    State onAcceptProposalRefusedErrorOkBtn(State state, AcceptProposalRefusedErrorOkBtnEvent event);

    State onAcceptProposalAuthErrorOkBtn(State state, AcceptProposalAuthErrorOkBtnEvent event);

    State onGetProposalAuthErrorOkBtn(State state, GetProposalAuthErrorOkBtnEvent event);

    State onAcceptProposalAcceptanceRefusedErrorNegativeBtn(State state, AcceptProposalAcceptanceRefusedErrorNegativeBtnEvent event);

    State onGetProposalAccountInactivePositiveBtn(State state, GetProposalAccountInactivePositiveBtnEvent event);

    State onGetProposalAccountInactiveNegativeBtn(State state, GetProposalAccountInactiveNegativeBtnEvent event);

    /**
     * The refused error from the accept step has both an OkBtn handler and this cancel handler.
     * The acceptance-refused error, by contrast, has only a negative-button handler declared for
     * it.
     */
    State onAcceptProposalRefusedErrorCancelBtn(State state, AcceptProposalRefusedErrorCancelBtnEvent event);

    /**
     * Shared by both unsupported-app-version errors, the fetch one and the accept one, since the
     * event name is not tied to either step.
     */
    State onUnsupportedAppVersionErrorCancelBtn(State state, UnsupportedAppVersionErrorCancelBtnEvent event);

    State onUnsupportedAppVersionErrorUpdateBtn(State state, UnsupportedAppVersionErrorUpdateBtnEvent event);

    /**
     * One of the few error events that has no follow-up handler declared in this interface.
     */
    State onProposalResetToFirstIdleStateError(State state, ProposalResetToFirstIdleStateErrorEvent event);

    State onAcceptProposalErrorOkBtn(State state, AcceptProposalErrorOkBtnEvent event);

    State onAcceptProposalDoubleBookingErrorOkBtn(State state, AcceptProposalDoubleBookingErrorOkBtnEvent event);

    State onAcceptProposalAuthError(State state, AcceptProposalAuthErrorEvent event);

    State onAcceptProposalUnsupportedAppVersion(State state, AcceptProposalUnsupportedAppVersionEvent event);

    /**
     * The two OkBtn follow-ups declared next are split by whether a single proposal or multiple
     * proposals were involved. The implementation that raises them decides which one fires; this
     * interface does not make that choice.
     */
    State onAcceptProposalCantProposalSmallVanWithCBError(State state, AcceptProposalCantProposalSmallVanWithCBErrorEvent event);

    /**
     * Takes the OkBtn event raised in the single-proposal case of the error above; the
     * multiple-proposals case is handled by the next method.
     */
    State onAcceptProposalCantProposalSmallVanWithCBErrorSingleProposalOkBtn(State state, AcceptProposalCantProposalSmallVanWithCBErrorSingleProposalOkBtnEvent event);

    State onAcceptProposalCantProposalSmallVanWithCBErrorMultipleProposalsOkBtn(State state, AcceptProposalCantProposalSmallVanWithCBErrorMultipleProposalsOkBtnEvent event);

    /**
     * Like onGoToStore, its event type comes from the general events package, and this is the only
     * generic dialog-button handler in the interface.
     */
    State onClickApiErrorDialogButton(State state, ClickApiErrorDialogButtonEvent event);

    State onGetProposalResetDestinationErrorOkBtn(State state, GetProposalResetDestinationErrorOkBtnEvent event);

    /**
     * Closes the reset-origin error's pairing with onGetProposalResetOriginError. The matching
     * reset-destination pair is handled by onGetProposalResetDestinationError and the method just
     * before this one.
     */
    State onGetProposalResetOriginErrorOkBtn(State state, GetProposalResetOriginErrorOkBtnEvent event);

}
