/*
 * Declares the handler callbacks for events met while a rider views, confirms, cancels or lets
 * expire a ride proposal, along with toolbar persona and payment events, activity back presses, an
 * on-demand extra-passengers response and a destination-ready event. Every method has the same
 * shape: it takes the current State and one concrete event type, and returns a State. Because each
 * event class has its own method, an implementation reacts to each click, response or expiry
 * separately. As a subtype of IEventHandler, an implementer must also provide whatever that
 * interface declares.
 */
package via.rider.statemachine.eventhandlers;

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
import via.statemachine.State;
import via.statemachine.interfaces.IEventHandler;

public interface ProposalEventHandler extends IEventHandler {
    /**
     * Like every method here, riderStatus is the state current when the event arrives, and the
     * return value is the State the handler hands back for it.
     */
    State onProposalZoomTimerFinished(State riderStatus, ProposalZoomTimerFinishedEvent event);

    /**
     * Expiry comes in as a separate event type per step: terms and conditions here, then payment
     * nonce, expense code, confirm-cancel, prescheduled and multi-modal. This lets a handler tell
     * which step the proposal ran out in.
     */
    State onTermsAndConditionsProposalExpired(State riderStatus, OnTermsAndConditionsProposalExpiredEvent event);

    State onRequestingPaymentNonceProposalExpired(State riderStatus, OnRequestingPaymentNonceProposalExpiredEvent event);

    /**
     * Multi-leg trips get their own accept, close, closed, request and reset-to-destination
     * methods, separate from the single-proposal ones.
     */
    State onMultiLegAcceptProposal(State riderStatus, OnMultiLegAcceptProposalEvent event);

    State onProposalExpenseCodeStateExpired(State riderStatus, OnProposalExpenseCodeStateExpiredEvent event);

    State onMultiLegCloseProposal(State riderStatus, OnMultiLegCloseProposalEvent event);

    State onProposalExpired(State riderStatus, OnProposalExpiredEvent event);

    /**
     * Terms-and-conditions outcomes are split into accepted here and rejected further down, each
     * with its own event type.
     */
    State onTermsAndConditionsAccepted(State riderStatus, TermsAndConditionsAcceptedEvent event);

    /**
     * Expired-dialog buttons come in negative and positive pairs for regular and for prescheduled
     * proposals, four methods in all.
     */
    State clickProposalExpiredNegativeButton(State riderStatus, ClickProposalExpiredNegativeButtonEvent event);

    State onProposalResponseProcessed(State riderStatus, ProposalResponseProcessedEvent event);

    State clickProposalZoomButtonOriginDestination(State riderStatus, ClickProposalZoomButtonOriginDestinationEvent event);

    State onConfirmCancelProposalStateExpired(State riderStatus, OnConfirmCancelProposalStateExpiredEvent event);

    /**
     * Takes the done click from the expense-code step; that step's timeout arrives through
     * onProposalExpenseCodeStateExpired instead.
     */
    State clickExpenseCodeDone(State riderStatus, ClickExpenseCodeDoneEvent event);

    State clickProposalAdapterPricingBreakdown(State riderStatus, ClickProposalAdapterPricingBreakdownEvent event);

    /**
     * Cancel handling is split over clickCancelProposalButton, the positive and negative
     * confirmation buttons, and onConfirmCancelProposalStateExpired for a confirmation that
     * expires, so each outcome reaches its own method.
     */
    State clickConfirmCancelProposalPositiveButton(State riderStatus, ClickConfirmCancelProposalPositiveButtonEvent event);

    State onPrescheduledProposalExpired(State riderStatus, OnPrescheduledProposalExpiredEvent event);

    State onTermsAndConditionsRejected(State riderStatus, TermsAndConditionsRejectedEvent event);

    State clickProposalZoomButtonOriginPickup(State riderStatus, ClickProposalZoomButtonOriginPickupEvent event);

    State clickProposalExpiredPositiveButton(State riderStatus, ClickProposalExpiredPositiveButtonEvent event);

    State clickCancelProposalButton(State riderStatus, ClickCancelProposalButtonEvent event);

    State clickConfirmCancelProposalNegativeButton(State riderStatus, ClickConfirmCancelProposalNegativeButtonEvent event);

    State clickBusStationDialogButton(State riderStatus, ClickBusStationDialogButtonEvent event);

    State confirmProposal(State riderStatus, ConfirmProposalEvent event);

    State clickPrescheduledProposalExpiredNegativeButton(State riderStatus, ClickPrescheduledProposalExpiredNegativeButtonEvent event);

    /**
     * Handles the positive-button event of the accept-proposal missing-CPF error, the only method
     * here fed from the proposal error-actions package.
     */
    State acceptProposalRiderMissingCpfErrorPositiveButton(State riderStatus, AcceptProposalRiderMissingCPFErrorPositiveBtnEvent event);

    State clickActivityBackButton(State riderStatus, ClickActivityBackButtonEvent event);

    /**
     * Persona switching spans onProfileSwitcherClicked, onChangePersonaRequestSent,
     * onPersonaChangeResponse and onChangePersonaError. All four take toolbar events, as does
     * onPaymentMethodClicked.
     */
    State onChangePersonaRequestSent(State riderStatus, ChangePersonaRequestSent event);

    State onPersonaChangeResponse(State riderStatus, PersonaChangeResponseEvent event);

    /**
     * The request-sent event here and the response events onGetProposalResponse and
     * onProposalResponseProcessed are separate types, so each stage gets its own call.
     */
    State onProposalRequestSent(State riderStatus, ProposalRequestSentEvent event);

    State clickPrescheduledProposalExpiredPositiveButton(State riderStatus, ClickPrescheduledProposalExpiredPositiveButtonEvent event);

    /**
     * Takes a back-step event from the prescheduled flow tracker; plain activity back presses go
     * to clickActivityBackButton instead.
     */
    State onFlowTrackerPreviousStep(State riderStatus, FlowTrackerPreviousStepEvent event);

    State onChangePersonaError(State riderStatus, ChangePersonaErrorEvent event);

    State onDemandExtraPassengersResponse(State riderStatus, OnDemandExtraPassengersResponseEvent event);

    State onPaymentMethodClicked(State riderStatus, PaymentMethodClickedEvent event);

    State onProposalBackDialogConfirmation(State riderStatus, ProposalBackDialogConfirmationEvent event);

    /**
     * The pricing breakdown has four entry points: the adapter's breakdown click,
     * showProposalPricingBreakdown, the breakdown response and this back button.
     */
    State clickProposalPricingBreakdownBackButton(State riderStatus, ClickProposalPricingBreakdownBackBtnEvent event);

    State onProfileSwitcherClicked(State riderStatus, ProfileSwitcherClickedEvent event);

    State clickConfirmProposalButton(State riderStatus, ClickConfirmProposalButtonEvent event);

    State onMultiLegResetToDestination(State riderStatus, OnMultiLegResetToDestinationEvent event);

    State clickOnRequestProposalsAgain(State riderStatus, ClickOnRequestProposalsAgainEvent event);

    State clickProposalAdapterItem(State riderStatus, ClickProposalAdapterItemEvent event);

    State clickProposalTryAgain(State riderStatus, ClickProposalTryAgainEvent event);

    State onMultiLegClosed(State riderStatus, OnMultiLegClosedEvent event);

    State onMultiLegRequestProposal(State riderStatus, OnMultiLegRequestProposalEvent event);

    /**
     * Receives the payment nonce response; expiry while the nonce is being requested goes to
     * onRequestingPaymentNonceProposalExpired instead.
     */
    State onPaymentNonceResponse(State riderStatus, PaymentNonceResponseEvent event);

    /**
     * The only method here fed from the idle events package.
     */
    State onDestinationIsReadyForProposal(State riderStatus, DestinationIsReadyForProposalEvent event);

    State onProposalPricingBreakdownResponse(State riderStatus, ProposalPricingBreakdownResponseEvent event);

    State onGetProposalResponse(State riderStatus, GetProposalResponseEvent event);

    State showProposalPricingBreakdown(State riderStatus, ShowProposalPricingBreakdownEvent event);

    State onMultiModalProposalExpired(State riderStatus, OnMultiModalProposalExpiredEvent event);
}
