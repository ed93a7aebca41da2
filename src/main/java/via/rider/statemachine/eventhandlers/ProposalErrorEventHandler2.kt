/*
 * Turns proposal-related error events, and the clicks on the dialogs they open, into the next
 * state of the state machine. Each handler gets the current state and the event, and derives a
 * ProposalStatePayload with the companion's payloadFromState. For error events it usually attaches
 * the event's exception as the API error and sometimes an alert dialog, then has the state machine
 * build the matching error state. Button events mostly leave the error state in one of three ways:
 * through restorePreviousIdleState, by reusing the last state of a class, or by going back to the
 * proposals list. The order is always payload first, then dialog, then state build, because
 * payloadFromState wipes any dialog.
 */
package via.rider.statemachine.eventhandlers

import hall.georgia.R
import app.viewmodel.dialog.AlertDialogPayload
import via.rider.frontend.error.AccountInactiveError
import via.rider.frontend.error.RideRequestRefused
import via.rider.frontend.error.ServiceInactiveError
import via.rider.frontend.error.UnsupportedAppVersion
import via.rider.infra.utils.ObjectUtils
import via.rider.model.payments.NonceCreationException
import via.rider.statemachine.events.ClickApiErrorDialogButtonEvent
import via.rider.statemachine.events.GoToStoreEvent
import via.rider.statemachine.events.proposal.error.AcceptProposalAcceptanceRefusedErrorEvent
import via.rider.statemachine.events.proposal.error.AcceptProposalAuthErrorEvent
import via.rider.statemachine.events.proposal.error.AcceptProposalCantProposalSmallVanWithCBErrorEvent
import via.rider.statemachine.events.proposal.error.AcceptProposalCreditCardInvalidErrorEvent
import via.rider.statemachine.events.proposal.error.AcceptProposalDoubleBookingErrorEvent
import via.rider.statemachine.events.proposal.error.AcceptProposalErrorEvent
import via.rider.statemachine.events.proposal.error.AcceptProposalPaymentMethodNotSupportedErrorEvent
import via.rider.statemachine.events.proposal.error.AcceptProposalRefusedErrorEvent
import via.rider.statemachine.events.proposal.error.AcceptProposalRiderMissingCPFErrorEvent
import via.rider.statemachine.events.proposal.error.AcceptProposalUnsupportedAppVersionEvent
import via.rider.statemachine.events.proposal.error.AcceptProposalVoucherCodeErrorEvent
import via.rider.statemachine.events.proposal.error.AcceptProposalVoucherErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalAccountInactiveErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalAuthErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalEmailVerificationErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalPricingBreakdownInactiveErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalPricingBreakdownResponseErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalResetDestinationErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalResetOriginErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalRideRefusedErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalSkipBillingAnnouncementErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalSubscriptionRequiredErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalUnsupportedAppVersionEvent
import via.rider.statemachine.events.proposal.error.PaymentNonceErrorEvent
import via.rider.statemachine.events.proposal.error.ProposalPricingBreakdownErrorEvent
import via.rider.statemachine.events.proposal.error.ProposalResetToFirstIdleStateErrorEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalAcceptanceRefusedErrorNegativeBtnEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalAuthErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalCantProposalSmallVanWithCBErrorMultipleProposalsOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalCantProposalSmallVanWithCBErrorSingleProposalOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalDoubleBookingErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalNoAvailableDriverEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtnEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalPaymentMethodNotSupportedErrorAnnouncementPositiveBtnEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalRefusedErrorCancelBtnEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalRefusedErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalAccountInactiveNegativeBtnEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalAccountInactivePositiveBtnEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalAuthErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalEmailVerificationErrorDismissBtnEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalEmailVerificationErrorResendEmailBtnEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalEmailVerificationErrorResendEmailDoneEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalResetDestinationErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalResetOriginErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalRideRefusedErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalSkipBillingAnnouncementErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalSubscriptionRequiredErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.PaymentNonceErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.ProposalPricingBreakdownErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.UnsupportedAppVersionErrorCancelBtnEvent
import via.rider.statemachine.events.proposal.error.actions.UnsupportedAppVersionErrorUpdateBtnEvent
import via.rider.statemachine.payload.CorePayload
import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.states.ForceUpdateGoToStoreState
import via.rider.statemachine.states.proposal.ProposalExpiredState
import via.rider.statemachine.states.proposal.ProposalState
import via.rider.statemachine.states.proposal.ProposalsListState
import via.rider.statemachine.states.proposal.error.AcceptProposalAcceptanceRefusedErrorState
import via.rider.statemachine.states.proposal.error.AcceptProposalAuthErrorState
import via.rider.statemachine.states.proposal.error.AcceptProposalCreditCardInvalidErrorState
import via.rider.statemachine.states.proposal.error.AcceptProposalDoubleBookingErrorState
import via.rider.statemachine.states.proposal.error.AcceptProposalErrorState
import via.rider.statemachine.states.proposal.error.AcceptProposalPaymentMethodNotSupportedErrorState
import via.rider.statemachine.states.proposal.error.AcceptProposalRefusedErrorState
import via.rider.statemachine.states.proposal.error.AcceptProposalRiderMissingCPFErrorState
import via.rider.statemachine.states.proposal.error.AcceptProposalUnableSmallVanWithCbErrorState
import via.rider.statemachine.states.proposal.error.AcceptProposalUnsupportedAppVersionErrorState
import via.rider.statemachine.states.proposal.error.AcceptProposalVoucherCodeErrorState
import via.rider.statemachine.states.proposal.error.AcceptProposalVoucherErrorState
import via.rider.statemachine.states.proposal.error.GetProposalAccountInactiveErrorState
import via.rider.statemachine.states.proposal.error.GetProposalAuthErrorState
import via.rider.statemachine.states.proposal.error.GetProposalEmailVerificationErrorState
import via.rider.statemachine.states.proposal.error.GetProposalEmailVerificationResendEmailState
import via.rider.statemachine.states.proposal.error.GetProposalErrorState
import via.rider.statemachine.states.proposal.error.GetProposalResetDestinationErrorState
import via.rider.statemachine.states.proposal.error.GetProposalResetOriginErrorState
import via.rider.statemachine.states.proposal.error.GetProposalRideRefusedErrorState
import via.rider.statemachine.states.proposal.error.GetProposalShowBottomSheetErrorState
import via.rider.statemachine.states.proposal.error.GetProposalSkipBillingAnnouncementErrorState
import via.rider.statemachine.states.proposal.error.GetProposalSubscriptionRequiredErrorState
import via.rider.statemachine.states.proposal.error.GetProposalUnsupportedAppVersionErrorState
import via.rider.statemachine.states.proposal.error.PaymentNonceErrorState
import via.rider.statemachine.states.proposal.error.ProposalPricingBreakdownErrorState
import via.rider.statemachine.states.proposal.preschedule.RequestingProposalState
import via.statemachine.Event
import via.statemachine.State
import via.statemachine.StateMachine
import via.statemachine.annotations.AutoEventHandler

/**
 * Every event class listed here has a matching on-prefixed override in this class, so adding an
 * event needs both an entry here and a handler below.
 */
@AutoEventHandler(events = [
	GetProposalErrorEvent::class,
	ClickApiErrorDialogButtonEvent::class,
	GetProposalAuthErrorEvent::class,
	GetProposalEmailVerificationErrorEvent::class,
	GetProposalResetOriginErrorEvent::class,
	GetProposalResetDestinationErrorEvent::class,
	GetProposalRideRefusedErrorEvent::class,
	GetProposalSkipBillingAnnouncementErrorEvent::class,
	GetProposalSubscriptionRequiredErrorEvent::class,
	GetProposalErrorOkBtnEvent::class,
	GetProposalResetOriginErrorOkBtnEvent::class,
	GetProposalAuthErrorOkBtnEvent::class,
	GetProposalRideRefusedErrorOkBtnEvent::class,
	GetProposalEmailVerificationErrorDismissBtnEvent::class,
	GetProposalEmailVerificationErrorResendEmailBtnEvent::class,
	GetProposalEmailVerificationErrorResendEmailDoneEvent::class,
	GetProposalSkipBillingAnnouncementErrorOkBtnEvent::class,
	GetProposalResetDestinationErrorOkBtnEvent::class,
	GetProposalSubscriptionRequiredErrorOkBtnEvent::class,
	GetProposalPricingBreakdownResponseErrorEvent::class,
	GetProposalPricingBreakdownInactiveErrorEvent::class,
	AcceptProposalErrorEvent::class,
	AcceptProposalAuthErrorEvent::class,
	AcceptProposalCantProposalSmallVanWithCBErrorEvent::class,
	AcceptProposalDoubleBookingErrorEvent::class,
	AcceptProposalRefusedErrorEvent::class,
	AcceptProposalVoucherErrorEvent::class,
	AcceptProposalErrorOkBtnEvent::class,
	AcceptProposalAuthErrorOkBtnEvent::class,
	AcceptProposalDoubleBookingErrorOkBtnEvent::class,
	AcceptProposalRefusedErrorOkBtnEvent::class,
	AcceptProposalRefusedErrorCancelBtnEvent::class,
	AcceptProposalCantProposalSmallVanWithCBErrorSingleProposalOkBtnEvent::class,
	AcceptProposalCantProposalSmallVanWithCBErrorMultipleProposalsOkBtnEvent::class,
	ProposalPricingBreakdownErrorEvent::class,
	ProposalPricingBreakdownErrorOkBtnEvent::class,
	PaymentNonceErrorEvent::class,
	PaymentNonceErrorOkBtnEvent::class,
	GetProposalUnsupportedAppVersionEvent::class,
	AcceptProposalUnsupportedAppVersionEvent::class,
	UnsupportedAppVersionErrorUpdateBtnEvent::class,
	UnsupportedAppVersionErrorCancelBtnEvent::class,
	GoToStoreEvent::class,
	AcceptProposalNoAvailableDriverEvent::class,
	GetProposalAccountInactiveErrorEvent::class,
	GetProposalAccountInactivePositiveBtnEvent::class,
	GetProposalAccountInactiveNegativeBtnEvent::class,
	AcceptProposalAcceptanceRefusedErrorEvent::class,
	AcceptProposalAcceptanceRefusedErrorNegativeBtnEvent::class,
	AcceptProposalCreditCardInvalidErrorEvent::class,
	AcceptProposalPaymentMethodNotSupportedErrorEvent::class,
	AcceptProposalRiderMissingCPFErrorEvent::class,
	AcceptProposalVoucherCodeErrorEvent::class,
	ProposalResetToFirstIdleStateErrorEvent::class,
	AcceptProposalPaymentMethodNotSupportedErrorAnnouncementPositiveBtnEvent::class,
	AcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtnEvent::class])
/**
 * Members such as restorePreviousIdleState, buildState, resetPickup, buildIdlePayload,
 * afterProposalStateClass and getRepositoriesContainer are not declared in this class and are
 * called unqualified, so their behaviour comes from outside this file.
 */
class ProposalErrorEventHandler2(stateMachine: StateMachine) : BaseIdleEventHandler(stateMachine), ProposalErrorEventHandler
{

	// Being a companion object, its functions can also be called through the class name without an
	// instance of the handler.
	companion object PayloadFactory
	{
		// Derives the payload for the next state from the current one; every handler here goes
		// through it, either directly or via buildErrorPayload.
		fun payloadFromState(state: State<*>): ProposalStatePayload
		{
			val payload: ProposalStatePayload
			// All three checks must hold: the state is a ProposalState subtype, it has a payload,
			// and its declared payload type is ProposalStatePayload or a supertype of it; only
			// then is the existing payload cast and carried over.
			if (ProposalState::class.java.isAssignableFrom(state.javaClass) && state.payload != null
					&& state.payloadClassType.isAssignableFrom(ProposalStatePayload::class.java)) {
				// Resets the start-proposal-timer flag to null and rebook to false, so the next
				// state does not restart the timer or rebook unless a handler sets them again
				// afterwards, as onAcceptProposalRefusedErrorOkBtn does with rebook.
				payload = (state.payload as ProposalStatePayload).setIsStartProposalTimer(null).setIsRebook(false)
			}
			else {
				// Any other state, for example a non-proposal state or one without a payload,
				// yields a fresh payload with an empty CorePayload, so no proposal data is carried
				// over.
				payload = ProposalStatePayload(CorePayload())
			}
			// Clears any dialog left from the previous state in both branches, so it is not shown
			// again; handlers that want a dialog must set one after this call.
			payload.corePayload.setAlertDialogPayload(null)
			return payload
		}

		// Any event whose payload is an Exception can be passed; the result has the exception as
		// API error plus a non-cancelable dialog showing its message.
		fun buildErrorPayload(state: State<*>, event: Event<out Exception>): ProposalStatePayload
		{
			// setApiError returns the payload, so the chain keeps the cleared-dialog payload from
			// payloadFromState and only adds the error.
			val payload = payloadFromState(state).setApiError(event.payload)
			payload.corePayload.setAlertDialogPayload(AlertDialogPayload.Builder().apply {
				// With a null exception the message is null too, so the dialog is built without a
				// message text.
				setMessage(event.payload?.message)
				setCancelable(false)
			}.build())
			return payload
		}
	}

	// Returns to the proposals list from history, carrying over the expiration flag, or reuses the last one.
	private fun restoreProposalsListState(state: State<*>): State<*>
	{
		val payload = payloadFromState(state)
		val nextState: State<*>
		// The cast is nullable, so a missing ProposalsListState in history gives null and the else
		// branch runs.
		val backState = stateMachine.getStateInHistoryByClassType(ProposalsListState::class.java) as ProposalsListState?
		if (backState != null) {
			// Copies the expiration flag from the current payload into the historic list payload
			// before rebuilding, so an expiration seen in the current state is shown in the list.
			backState.payload.setProposalExpired(payload.isProposalExpired)
			nextState = buildState(backState.javaClass, backState.payload)
		}
		else {
			// With no list state in history, the machine is asked to reuse the last
			// ProposalsListState instead of building one from a payload.
			nextState = stateMachine.buildState(State.builder(ProposalsListState::class.java).setReuseLastState(true))
		}
		return nextState
	}

	// Shows the exception message in a non-cancelable dialog; its OK button is handled by
	// onProposalPricingBreakdownErrorOkBtn, which returns to the proposals list.
	override fun onProposalPricingBreakdownError(state: State<*>, event: ProposalPricingBreakdownErrorEvent): State<*>
	{
		val payload = buildErrorPayload(state, event)
		return stateMachine.buildState(State.builder(ProposalPricingBreakdownErrorState::class.java).setPayload(payload))
	}

	// No dialog or payload work here; the transition depends entirely on restorePreviousIdleState.
	override fun onProposalResetToFirstIdleStateError(state: State<*>, event: ProposalResetToFirstIdleStateErrorEvent): State<*>
	{
		return restorePreviousIdleState(state)
	}

	// The state chosen depends on a feature setting rather than on the exception type.
	override fun onGetProposalRideRefusedError(state: State<*>, event: GetProposalRideRefusedErrorEvent): State<*>
	{
		val nextState: State<*>
		// With prescheduling allowed the bottom-sheet state gets the API error but no dialog,
		// because payloadFromState cleared it; without it the refused-ride state gets the message
		// dialog from buildErrorPayload.
		if (getRepositoriesContainer().getFeatureSettings().allowPreschedulingRides()) {
			nextState = stateMachine.buildState(State.builder(GetProposalShowBottomSheetErrorState::class.java)
					.setPayload(payloadFromState(state).setApiError(event.payload)))
		}
		else {
			nextState = stateMachine.buildState(State.builder(GetProposalRideRefusedErrorState::class.java)
					.setPayload(buildErrorPayload(state, event)))
		}
		return nextState
	}

	override fun onPaymentNonceError(state: State<*>, event: PaymentNonceErrorEvent): State<*>
	{
		// Only a NonceCreationException can provide a cancel request code; any other exception
		// type, or a null payload, gives null and so takes the generic error branch.
		val cancelRequestCode: Int? = if (event.payload is NonceCreationException)
				(event.payload as NonceCreationException).cancelRequestCode else null
		val nextState: State<*>
		// No cancel code: the dialog uses a fixed string resource instead of the exception
		// message, and the exception is not stored as API error.
		if (cancelRequestCode == null) {
			val payload = payloadFromState(state)
			payload.setAlertDialogPayload(AlertDialogPayload.Builder().apply {
				setMessageRes(R.string.gpay_error_booking_generate_nonce)
			}.build())
			nextState = stateMachine.buildState(State.builder(PaymentNonceErrorState::class.java).setPayload(payload))
		}
		else if (state is ProposalExpiredState) {
			// The payload here comes from ProposalEventHandler3.resolveProposalPayload, not from
			// payloadFromState, so the timer and rebook flags are not reset by this handler.
			val payload = ProposalEventHandler3.resolveProposalPayload(state, stateMachine)
			payload.corePayload.setAlertDialogPayload(AlertDialogPayload.Builder().apply {
				setMessageRes(R.string.proposal_expired)
				setPositiveButton(R.string.yes)
				setNegativeButton(R.string.no)
				setCancelable(false)
			}.build())
			// setReuseLastState(false) makes the machine build the state from the payload given
			// here rather than reuse an earlier instance.
			nextState = stateMachine.buildState(State.builder(ProposalExpiredState::class.java).setPayload(payload).setReuseLastState(false))
		}
		else {
			// A cancel code in any other state goes back to the proposals list, carrying the
			// expiration flag as described in restoreProposalsListState.
			nextState = restoreProposalsListState(state)
		}
		return nextState
	}

	// The dialog offers cancel and contact buttons; onGetProposalAccountInactiveNegativeBtn and
	// onGetProposalAccountInactivePositiveBtn handle the two outcomes.
	override fun onGetProposalAccountInactiveError(state: State<*>, event: GetProposalAccountInactiveErrorEvent): State<*>
	{
		val payload = payloadFromState(state).setApiError(event.payload)
		payload.corePayload.setAlertDialogPayload(AlertDialogPayload.Builder().apply {
			// The cast to AccountInactiveError? requires the event payload to be null or of that
			// type; any other exception type makes Kotlin throw ClassCastException here.
			setMessage((event.payload as AccountInactiveError?)?.message)
			setNegativeButton(R.string.cancel)
			setPositiveButton(R.string.contact_via)
			setCancelable(false)
		}.build())
		return stateMachine.buildState(State.builder(GetProposalAccountInactiveErrorState::class.java).setPayload(payload))
	}

	// Returns the current state unchanged, so this event causes no transition and shows nothing.
	override fun onGetProposalPricingBreakdownInactiveError(state: State<*>, event: GetProposalPricingBreakdownInactiveErrorEvent): State<*>
	{
		return state
	}

	// Same as the inactive case above: the state is returned as is and no error is recorded in a
	// payload.
	override fun onGetProposalPricingBreakdownResponseError(state: State<*>, event: GetProposalPricingBreakdownResponseErrorEvent): State<*>
	{
		return state
	}

	override fun onAcceptProposalError(state: State<*>, event: AcceptProposalErrorEvent): State<*>
	{
		// Uses buildErrorPayload, so the exception message appears in a non-cancelable dialog;
		// onAcceptProposalErrorOkBtn leads back to the previous idle state.
		return stateMachine.buildState(State.builder(AcceptProposalErrorState::class.java).setPayload(buildErrorPayload(state, event)))
	}

	override fun onAcceptProposalAuthError(state: State<*>, event: AcceptProposalAuthErrorEvent): State<*>
	{
		// Only the API error is set; no dialog is attached, so whatever the auth error state shows
		// comes from the error itself.
		return stateMachine.buildState(
				State.builder(AcceptProposalAuthErrorState::class.java).setPayload(payloadFromState(state).setApiError(event.payload)))
	}

	override fun onAcceptProposalPaymentMethodNotSupportedError(state: State<*>, event: AcceptProposalPaymentMethodNotSupportedErrorEvent): State<*>
	{
		// Builds through the buildState(class, payload) overload instead of State.builder; the
		// payload has the API error and no dialog.
		return buildState(AcceptProposalPaymentMethodNotSupportedErrorState::class.java, payloadFromState(state).setApiError(event.payload))
	}

	// Both announcement buttons, negative and the positive one below, lead to the same state: the
	// previous idle state.
	override fun onAcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtn(
			state: State<*>, event: AcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtnEvent): State<*>
	{
		return restorePreviousIdleState(state)
	}

	override fun onAcceptProposalPaymentMethodNotSupportedErrorAnnouncementPositiveBtn(
			state: State<*>, event: AcceptProposalPaymentMethodNotSupportedErrorAnnouncementPositiveBtnEvent): State<*>
	{
		return restorePreviousIdleState(state)
	}

	// The exception message is shown in a dialog; the next step depends on which OK event follows,
	// single or multiple proposals.
	override fun onAcceptProposalCantProposalSmallVanWithCBError(state: State<*>, event: AcceptProposalCantProposalSmallVanWithCBErrorEvent): State<*>
	{
		return stateMachine.buildState(
				State.builder(AcceptProposalUnableSmallVanWithCbErrorState::class.java).setPayload(buildErrorPayload(state, event)))
	}

	// Dialog with the exception message; its OK event returns to the proposals list by reusing the
	// last list state.
	override fun onAcceptProposalDoubleBookingError(state: State<*>, event: AcceptProposalDoubleBookingErrorEvent): State<*>
	{
		return stateMachine.buildState(
				State.builder(AcceptProposalDoubleBookingErrorState::class.java).setPayload(buildErrorPayload(state, event)))
	}

	// The dialog offers try-again and cancel; the refused-error OK handler re-requests the
	// proposal and the cancel handler returns to the previous idle state.
	override fun onAcceptProposalRefusedError(state: State<*>, event: AcceptProposalRefusedErrorEvent): State<*>
	{
		val payload = payloadFromState(state).setApiError(event.payload)
		payload.corePayload.setAlertDialogPayload(AlertDialogPayload.Builder().apply {
			setPositiveButton(R.string.try_again)
			setNegativeButton(R.string.cancel)
			setCancelable(false)
			// Reads the message without a null check, unlike the other dialogs here, so it relies
			// on the event payload being non-null.
			setMessage(event.payload.message)
		}.build())
		return stateMachine.buildState(State.builder(AcceptProposalRefusedErrorState::class.java).setPayload(payload))
	}

	// Stores the exception as API error without a dialog.
	override fun onAcceptProposalVoucherError(state: State<*>, event: AcceptProposalVoucherErrorEvent): State<*>
	{
		return stateMachine
				.buildState(State.builder(AcceptProposalVoucherErrorState::class.java).setPayload(payloadFromState(state).setApiError(event.payload)))
	}

	// Same pattern as the voucher error above, built through the inherited two-argument
	// buildState.
	override fun onAcceptProposalVoucherCodeError(state: State<*>, event: AcceptProposalVoucherCodeErrorEvent): State<*>
	{
		return buildState(AcceptProposalVoucherCodeErrorState::class.java, payloadFromState(state).setApiError(event.payload))
	}

	// Exception kept as API error; no dialog is set by this handler.
	override fun onAcceptProposalCreditCardInvalidError(state: State<*>, event: AcceptProposalCreditCardInvalidErrorEvent): State<*>
	{
		return buildState(AcceptProposalCreditCardInvalidErrorState::class.java, payloadFromState(state).setApiError(event.payload))
	}

	// Exception kept as API error; no dialog is set by this handler.
	override fun onAcceptProposalRiderMissingCPFError(state: State<*>, event: AcceptProposalRiderMissingCPFErrorEvent): State<*>
	{
		return buildState(AcceptProposalRiderMissingCPFErrorState::class.java, payloadFromState(state).setApiError(event.payload))
	}

	// For example, a RideRequestRefused or ServiceInactiveError payload with prescheduling on
	// gives the bottom-sheet state without a dialog; the same payload with prescheduling off, or
	// any other exception, gives GetProposalErrorState with a message dialog.
	override fun onGetProposalError(state: State<*>, event: GetProposalErrorEvent): State<*>
	{
		val nextState: State<*>
		if (ObjectUtils.isInstanceOfAny(event.payload, RideRequestRefused::class.java, ServiceInactiveError::class.java)
				&& getRepositoriesContainer().getFeatureSettings().allowPreschedulingRides()) {
			nextState = stateMachine.buildState(State.builder(GetProposalShowBottomSheetErrorState::class.java).setPayload(payloadFromState(state).setApiError(event.payload)))
		}
		else {
			nextState = stateMachine.buildState(State.builder(GetProposalErrorState::class.java).setPayload(buildErrorPayload(state, event)))
		}
		return nextState
	}

	override fun onAcceptProposalCantProposalSmallVanWithCBErrorMultipleProposalsOkBtn(
			state: State<*>, event: AcceptProposalCantProposalSmallVanWithCBErrorMultipleProposalsOkBtnEvent): State<*>
	{
		// Reuses the last state of whatever class is current, so the rider stays where the error
		// came from and can choose another of the several proposals.
		return stateMachine.buildState(State.builder(state.javaClass).setReuseLastState(true))
	}

	override fun onAcceptProposalCantProposalSmallVanWithCBErrorSingleProposalOkBtn(
			state: State<*>, event: AcceptProposalCantProposalSmallVanWithCBErrorSingleProposalOkBtnEvent): State<*>
	{
		// With a single proposal there is nothing else to choose, so the flow returns to the
		// previous idle state instead.
		return restorePreviousIdleState(state)
	}

	override fun onGetProposalErrorOkBtn(state: State<*>, event: GetProposalErrorOkBtnEvent): State<*>
	{
		return restorePreviousIdleState(state)
	}

	override fun onAcceptProposalErrorOkBtn(state: State<*>, event: AcceptProposalErrorOkBtnEvent): State<*>
	{
		return restorePreviousIdleState(state)
	}

	// A no-available-driver event goes straight back to the previous idle state without showing
	// any error state.
	override fun onAcceptProposalNoAvailableDriver(state: State<*>, event: AcceptProposalNoAvailableDriverEvent): State<*>
	{
		return restorePreviousIdleState(state)
	}

	override fun onAcceptProposalAuthErrorOkBtn(state: State<*>, event: AcceptProposalAuthErrorOkBtnEvent): State<*>
	{
		// Re-enters the last instance of the current state class, as the multiple-proposals OK
		// handler does; the payload is not rebuilt.
		return stateMachine.buildState(State.builder(state.javaClass).setReuseLastState(true))
	}

	override fun onAcceptProposalDoubleBookingErrorOkBtn(state: State<*>, event: AcceptProposalDoubleBookingErrorOkBtnEvent): State<*>
	{
		// Reuses the last ProposalsListState directly, so unlike restoreProposalsListState the
		// expiration flag is not copied over.
		return stateMachine.buildState(State.builder(ProposalsListState::class.java).setReuseLastState(true))
	}

	override fun onAcceptProposalRefusedErrorOkBtn(state: State<*>, event: AcceptProposalRefusedErrorOkBtnEvent): State<*>
	{
		// payloadFromState has just reset rebook to false, so setIsRebook(true) must come after
		// it; RequestingProposalState then starts a new request with the rebook flag set.
		return stateMachine
				.buildState(State.builder(RequestingProposalState::class.java).setPayload(payloadFromState(state).setIsRebook(true)))
	}

	override fun onAcceptProposalRefusedErrorCancelBtn(state: State<*>, event: AcceptProposalRefusedErrorCancelBtnEvent): State<*>
	{
		return restorePreviousIdleState(state)
	}

	override fun onAcceptProposalAcceptanceRefusedErrorNegativeBtn(state: State<*>, event: AcceptProposalAcceptanceRefusedErrorNegativeBtnEvent): State<*>
	{
		// Delegates to resetPickup with false as its second argument instead of restoring the
		// previous idle state.
		return resetPickup(state, false)
	}

	override fun onGetProposalSkipBillingAnnouncementErrorOkBtn(state: State<*>, event: GetProposalSkipBillingAnnouncementErrorOkBtnEvent): State<*>
	{
		return restorePreviousIdleState(state)
	}

	override fun onGetProposalSkipBillingAnnouncementError(state: State<*>, event: GetProposalSkipBillingAnnouncementErrorEvent): State<*>
	{
		// Stores the exception as API error; no dialog, and the OK handler returns to the previous
		// idle state.
		return stateMachine
				.buildState(State.builder(GetProposalSkipBillingAnnouncementErrorState::class.java)
						.setPayload(payloadFromState(state).setApiError(event.payload)))
	}

	// Shows the exception message in a dialog; the OK handler below returns to the previous idle
	// state.
	override fun onGetProposalResetOriginError(state: State<*>, event: GetProposalResetOriginErrorEvent): State<*>
	{
		return stateMachine.buildState(
				State.builder(GetProposalResetOriginErrorState::class.java).setPayload(buildErrorPayload(state, event)))
	}

	override fun onGetProposalResetOriginErrorOkBtn(state: State<*>, event: GetProposalResetOriginErrorOkBtnEvent): State<*>
	{
		return restorePreviousIdleState(state)
	}

	// Shows the exception message in a dialog; the OK handler below returns to the previous idle
	// state.
	override fun onGetProposalResetDestinationError(state: State<*>, event: GetProposalResetDestinationErrorEvent): State<*>
	{
		return stateMachine.buildState(
				State.builder(GetProposalResetDestinationErrorState::class.java).setPayload(buildErrorPayload(state, event)))
	}

	override fun onGetProposalResetDestinationErrorOkBtn(state: State<*>, event: GetProposalResetDestinationErrorOkBtnEvent): State<*>
	{
		return restorePreviousIdleState(state)
	}

	override fun onGetProposalSubscriptionRequiredErrorOkBtn(state: State<*>, event: GetProposalSubscriptionRequiredErrorOkBtnEvent): State<*>
	{
		return restorePreviousIdleState(state)
	}

	// Stores the exception as API error with no dialog attached.
	override fun onGetProposalSubscriptionRequiredError(state: State<*>, event: GetProposalSubscriptionRequiredErrorEvent): State<*>
	{
		return stateMachine.buildState(
				State.builder(GetProposalSubscriptionRequiredErrorState::class.java).setPayload(payloadFromState(state).setApiError(event.payload)))
	}

	override fun onGetProposalUnsupportedAppVersion(state: State<*>, event: GetProposalUnsupportedAppVersionEvent): State<*>
	{
		val payload = payloadFromState(state)
		// The cast requires the payload to be null or an UnsupportedAppVersion; any other
		// exception type throws ClassCastException before the state is built.
		payload.setApiError(event.payload as UnsupportedAppVersion?)
		return stateMachine.buildState(State.builder(GetProposalUnsupportedAppVersionErrorState::class.java).setPayload(payload))
	}

	override fun onAcceptProposalUnsupportedAppVersion(state: State<*>, event: AcceptProposalUnsupportedAppVersionEvent): State<*>
	{
		val payload = payloadFromState(state)
		// Same cast rule as the get-proposal variant; the two handlers differ only in which error
		// state they build.
		payload.setApiError(event.payload as UnsupportedAppVersion?)
		return stateMachine.buildState(State.builder(AcceptProposalUnsupportedAppVersionErrorState::class.java).setPayload(payload))
	}

	override fun onProposalPricingBreakdownErrorOkBtn(state: State<*>, event: ProposalPricingBreakdownErrorOkBtnEvent): State<*>
	{
		// Returns to the reused last proposals list state, so a failed pricing breakdown does not
		// leave the list.
		return stateMachine.buildState(State.builder(ProposalsListState::class.java).setReuseLastState(true))
	}

	override fun onPaymentNonceErrorOkBtn(state: State<*>, event: PaymentNonceErrorOkBtnEvent): State<*>
	{
		return restorePreviousIdleState(state)
	}

	// Builds the go-to-store state with no payload, so nothing from the proposal payload is passed
	// on.
	override fun onUnsupportedAppVersionErrorUpdateBtn(state: State<*>, event: UnsupportedAppVersionErrorUpdateBtnEvent): State<*>
	{
		return stateMachine.buildState(State.builder(ForceUpdateGoToStoreState::class.java))
	}

	override fun onUnsupportedAppVersionErrorCancelBtn(state: State<*>, event: UnsupportedAppVersionErrorCancelBtnEvent): State<*>
	{
		return restorePreviousIdleState(state)
	}

	// After the store is opened the flow returns to the previous idle state.
	override fun onGoToStore(state: State<*>, event: GoToStoreEvent): State<*>
	{
		return restorePreviousIdleState(state)
	}

	override fun onGetProposalAuthError(state: State<*>, event: GetProposalAuthErrorEvent): State<*>
	{
		// Stores the exception as API error without a dialog; the OK handler below re-enters the
		// last state of the current class.
		return stateMachine.buildState(
				State.builder(GetProposalAuthErrorState::class.java).setPayload(payloadFromState(state).setApiError(event.payload)))
	}

	override fun onGetProposalAuthErrorOkBtn(state: State<*>, event: GetProposalAuthErrorOkBtnEvent): State<*>
	{
		// Reuses the last instance of the current state class rather than going back to idle.
		return stateMachine.buildState(State.builder(state.javaClass).setReuseLastState(true))
	}

	override fun onGetProposalRideRefusedErrorOkBtn(state: State<*>, event: GetProposalRideRefusedErrorOkBtnEvent): State<*>
	{
		return restorePreviousIdleState(state)
	}

	// Stores the exception as API error; dismiss returns to idle, and resend moves to the
	// resend-email state.
	override fun onGetProposalEmailVerificationError(state: State<*>, event: GetProposalEmailVerificationErrorEvent): State<*>
	{
		return stateMachine.buildState(
				State.builder(GetProposalEmailVerificationErrorState::class.java).setPayload(payloadFromState(state).setApiError(event.payload)))
	}

	override fun onGetProposalEmailVerificationErrorDismissBtn(
			state: State<*>, event: GetProposalEmailVerificationErrorDismissBtnEvent): State<*>
	{
		return restorePreviousIdleState(state)
	}

	override fun onGetProposalEmailVerificationErrorResendEmailBtn(
			state: State<*>, event: GetProposalEmailVerificationErrorResendEmailBtnEvent): State<*>
	{
		// The resend state gets the payload without an API error or dialog; its done event then
		// returns to the previous idle state.
		return stateMachine.buildState(State.builder(GetProposalEmailVerificationResendEmailState::class.java).setPayload(payloadFromState(state)))
	}

	override fun onGetProposalEmailVerificationErrorResendEmailDone(
			state: State<*>, event: GetProposalEmailVerificationErrorResendEmailDoneEvent): State<*>
	{
		return restorePreviousIdleState(state)
	}

	override fun onGetProposalAccountInactivePositiveBtn(state: State<*>, event: GetProposalAccountInactivePositiveBtnEvent): State<*>
	{
		// The positive button leaves for afterProposalStateClass with a payload from
		// buildIdlePayload(state, false), and passes false as the last buildState argument.
		return buildState(afterProposalStateClass, buildIdlePayload(state, false), false)
	}

	override fun onGetProposalAccountInactiveNegativeBtn(state: State<*>, event: GetProposalAccountInactiveNegativeBtnEvent): State<*>
	{
		return restorePreviousIdleState(state)
	}

	// Same dialog shape as onAcceptProposalRefusedError, but the message read is null-safe and the
	// state is built with the inherited two-argument buildState.
	override fun onAcceptProposalAcceptanceRefusedError(state: State<*>, event: AcceptProposalAcceptanceRefusedErrorEvent): State<*>
	{
		val payload = payloadFromState(state).setApiError(event.payload)
		payload.corePayload.setAlertDialogPayload(AlertDialogPayload.Builder().apply {
			setMessage(event.payload?.message)
			setPositiveButton(R.string.try_again)
			setNegativeButton(R.string.cancel)
			setCancelable(false)
		}.build())
		return buildState(AcceptProposalAcceptanceRefusedErrorState::class.java, payload)
	}

	// Rebuilds a state of the current class with the API error removed and, through
	// payloadFromState, the dialog cleared too; if the current state is not a proposal state, the
	// new payload starts empty.
	override fun onClickApiErrorDialogButton(state: State<*>, event: ClickApiErrorDialogButtonEvent): State<*>
	{
		return stateMachine.buildState(State.builder(state.javaClass).setPayload(payloadFromState(state).setApiError(null)))
	}
}
