/*
 * Runs the ride-proposal screen on top of a state machine: each state change reaching
 * onStateChanged can start a network request, open a dialog or launch an activity. Results are
 * turned back into events: proposal, pricing-breakdown, accept and terms responses, and their
 * typed errors, are dispatched as state-machine events for the machine to pick the next state.
 * Most public properties read only the current state class and turn it into visibility, alpha,
 * text or enabled values for the view layer. Shared mutable data is small: the adapter built in
 * showItems, the zoom timer start read by expiry and progress logic, and a lazily loaded paged
 * list of expense codes.
 */
package via.rider.viewmodel

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.PagedList
import app.viewmodel.TransitionProvider
import app.viewmodel.UiAction
import hall.georgia.R
import java.util.Arrays
import kotlin.math.roundToLong
import via.rider.RiderConsts
import via.rider.ViaRiderApplication
import via.rider.activities.EditCreditCardActivity
import via.rider.activities.PromoCodesActivity
import via.rider.activities.WebVerificationActivity
import via.rider.activities.multileg.MultilegRouteActivity
import via.rider.activities.support.SupportCenterActivity
import via.rider.adapters.proposal.ProposalsAdapter
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.components.SingleClickListener
import via.rider.dialog.data.AnnouncementDialogData
import via.rider.announcement.BasePoiDialogFragment
import via.rider.announcement.PublicTransportDialogFragment
import via.rider.dialog.data.DismissibleAnnouncementDialogData
import via.rider.dialog.data.ErrorDialogData
import via.rider.eventbus.event.BlankEvent
import via.rider.eventbus.event.ProposalVoucherErrorShownEvent
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.payment.BillingType
import via.rider.frontend.entity.purchase.PaymentAction
import via.rider.frontend.entity.ride.ExpenseCodeDetails
import via.rider.frontend.entity.ride.RideProposalContainer
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.frontend.error.AccountInactiveError
import via.rider.frontend.error.AirportServiceInactive
import via.rider.frontend.error.AuthError
import via.rider.frontend.error.CantProposalSmallVanWithCommuterBenefitsError
import via.rider.frontend.error.CreditCardInvalid
import via.rider.frontend.error.DoubleBookingError
import via.rider.frontend.error.EmailVerificationError
import via.rider.frontend.error.NoAlternativeCreditCardError
import via.rider.frontend.error.OriginDestinationInDifferentAirports
import via.rider.frontend.error.OriginDestinationInSameAirport
import via.rider.frontend.error.OriginInvalid
import via.rider.frontend.error.PaymentError
import via.rider.frontend.error.PaymentMethodNotSupported
import via.rider.frontend.error.ProposalAcceptanceRefused
import via.rider.frontend.error.RideRequestRefused
import via.rider.frontend.error.RiderMissingCPFError
import via.rider.frontend.error.SubscriptionRequiredError
import via.rider.frontend.error.UnsupportedAppVersion
import via.rider.frontend.error.VoucherCodeError
import via.rider.frontend.request.ResendEmailVerificationRequest
import via.rider.frontend.request.WebVerificationRequest
import via.rider.frontend.response.AcceptProposalResponse
import via.rider.frontend.response.PriceBreakdownResponse
import via.rider.frontend.response.ProposalResponse
import via.rider.frontend.response.ResendEmailVerificationResponse
import via.rider.frontend.response.SendAppEventResponse
import via.rider.frontend.response.ValidatePrescheduledRideResponse
import via.rider.frontend.response.WebVerificationResponse
import via.rider.infra.entity.announcement.AnnouncementButtonAction
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.ActivityUtil
import via.rider.infra.utils.ListUtils
import via.rider.infra.utils.LocaleUtils
import via.rider.listeners.AnnouncementButtonActionListener
import via.rider.model.PaymentVerificationRequest as PaymentVerificationData
import via.rider.model.ProposalListItem
import via.rider.model.ProposalZoomType
import via.rider.model.RecentExpenseCode
import via.rider.model.RequestedPickupDropoffEvent
import via.rider.model.payments.PaymentRequest
import via.rider.refactoring.components.ProposalViewNew
import via.rider.repository.ExpenseCodesRepository
import via.rider.repository.entities.ExpenseCodeEntity
import via.rider.statemachine.events.AuthErrorEvent
import via.rider.statemachine.events.GoToStoreEvent
import via.rider.statemachine.events.proposal.ClickBusStationDialogButtonEvent
import via.rider.statemachine.events.proposal.ClickConfirmCancelProposalNegativeButtonEvent
import via.rider.statemachine.events.proposal.ClickConfirmCancelProposalPositiveButtonEvent
import via.rider.statemachine.events.proposal.ClickConfirmProposalButtonEvent
import via.rider.statemachine.events.proposal.ClickExpenseCodeDoneEvent
import via.rider.statemachine.events.proposal.ClickOnRequestProposalsAgainEvent
import via.rider.statemachine.events.proposal.ClickProposalAdapterItemEvent
import via.rider.statemachine.events.proposal.ClickProposalAdapterPricingBreakdownEvent
import via.rider.statemachine.events.proposal.ClickProposalExpiredNegativeButtonEvent
import via.rider.statemachine.events.proposal.ClickProposalExpiredPositiveButtonEvent
import via.rider.statemachine.events.proposal.ClickProposalPricingBreakdownBackBtnEvent
import via.rider.statemachine.events.proposal.ClickProposalTryAgainEvent
import via.rider.statemachine.events.proposal.ConfirmProposalEvent
import via.rider.statemachine.events.proposal.GetProposalResponseEvent
import via.rider.statemachine.events.proposal.OnConfirmCancelPrescheduledProposalStateExpiredEvent
import via.rider.statemachine.events.proposal.OnConfirmCancelProposalStateExpiredEvent
import via.rider.statemachine.events.proposal.OnMultiLegAcceptProposalEvent
import via.rider.statemachine.events.proposal.OnMultiLegCloseProposalEvent
import via.rider.statemachine.events.proposal.OnMultiLegClosedEvent
import via.rider.statemachine.events.proposal.OnMultiLegRequestProposalEvent
import via.rider.statemachine.events.proposal.OnMultiLegResetToDestinationEvent
import via.rider.statemachine.events.proposal.OnMultiModalProposalExpiredEvent
import via.rider.statemachine.events.proposal.OnProposalExpenseCodeStateExpiredEvent
import via.rider.statemachine.events.proposal.OnProposalExpiredEvent
import via.rider.statemachine.events.proposal.OnRequestingPaymentNonceProposalExpiredEvent
import via.rider.statemachine.events.proposal.OnTermsAndConditionsProposalExpiredEvent
import via.rider.statemachine.events.proposal.OnTimeSlotsProposalExpiredEvent
import via.rider.statemachine.events.proposal.ProposalAcceptedResponseEvent
import via.rider.statemachine.events.proposal.ProposalPricingBreakdownResponseEvent
import via.rider.statemachine.events.proposal.ProposalRequestSentEvent
import via.rider.statemachine.events.proposal.ProposalResponseProcessedEvent
import via.rider.statemachine.events.proposal.ProposalZoomTimerFinishedEvent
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
import via.rider.statemachine.events.proposal.error.AcceptProposalVoucherErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalAccountInactiveErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalAuthErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalEmailVerificationErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalResetDestinationErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalResetOriginErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalRideRefusedErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalSkipBillingAnnouncementErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalUnsupportedAppVersionEvent
import via.rider.statemachine.events.proposal.error.ProposalPricingBreakdownErrorEvent
import via.rider.statemachine.events.proposal.error.ProposalResetToFirstIdleStateErrorEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalAcceptanceRefusedErrorNegativeBtnEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalCantProposalSmallVanWithCBErrorMultipleProposalsOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalCantProposalSmallVanWithCBErrorSingleProposalOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalDoubleBookingErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtnEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalPaymentMethodNotSupportedErrorAnnouncementPositiveBtnEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalRefusedErrorCancelBtnEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalRefusedErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalRiderMissingCPFErrorPositiveBtnEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalAccountInactiveNegativeBtnEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalAccountInactivePositiveBtnEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalEmailVerificationErrorDismissBtnEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalEmailVerificationErrorResendEmailBtnEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalEmailVerificationErrorResendEmailDoneEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalResetDestinationErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalResetOriginErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalRideRefusedErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.PaymentNonceErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.ProposalPricingBreakdownErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.UnsupportedAppVersionErrorCancelBtnEvent
import via.rider.statemachine.events.proposal.error.actions.UnsupportedAppVersionErrorUpdateBtnEvent
import via.rider.statemachine.events.proposal.preschedule.ClickEditScheduleEvent
import via.rider.statemachine.events.proposal.preschedule.ClickPrescheduledProposalExpiredNegativeButtonEvent
import via.rider.statemachine.events.proposal.preschedule.ClickPrescheduledProposalExpiredPositiveButtonEvent
import via.rider.statemachine.events.proposal.preschedule.OnPrescheduledProposalExpiredEvent
import via.rider.statemachine.payload.ExpenseCodeEntryPayload
import via.rider.statemachine.payload.PrescheduleStatePayload
import via.rider.statemachine.payload.ProposalCpfVerificationStatePayload
import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.proposal.analytics.ProposalImpressionAnalytics
import via.rider.statemachine.states.ConfirmCancelProposalState
import via.rider.statemachine.states.ForceUpdateGoToStoreState
import via.rider.statemachine.states.proposal.BusStationDialogState
import via.rider.statemachine.states.proposal.MultilegProposalState
import via.rider.statemachine.states.proposal.OnDemandExtraPassengersState
import via.rider.statemachine.states.proposal.OptionalSpinnerStateInterface
import via.rider.statemachine.states.proposal.ProcessingProposalResponseState
import via.rider.statemachine.states.proposal.ProposalExpenseCodeState
import via.rider.statemachine.states.proposal.ProposalExpiredState
import via.rider.statemachine.states.proposal.ProposalPricingBreakdownState
import via.rider.statemachine.states.proposal.ProposalState
import via.rider.statemachine.states.proposal.ProposalsListState
import via.rider.statemachine.states.proposal.RequestingAcceptProposalState
import via.rider.statemachine.states.proposal.RequestingOnDemandExtraPassengersState
import via.rider.statemachine.states.proposal.RequestingPaymentNonceState
import via.rider.statemachine.states.proposal.RequestingProposalPricingBreakdownResponseState
import via.rider.statemachine.states.proposal.RequestingWebVerificationDetailsProposalState
import via.rider.statemachine.states.proposal.ShowTermsAndConditionsState
import via.rider.statemachine.states.proposal.TermsAndConditionsAcceptedState
import via.rider.statemachine.states.proposal.TermsAndConditionsRejectedState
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
import via.rider.statemachine.states.proposal.error.GetProposalBottomSheetErrorState
import via.rider.statemachine.states.proposal.error.GetProposalEmailVerificationErrorState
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
import via.rider.statemachine.states.proposal.error.ProposalPricingBreakdownUnavailableErrorState
import via.rider.statemachine.states.proposal.preschedule.ConfirmCancelPrescheduledProposalState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleDetailsState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleExtraPassengersState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleMultilegProposalState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleProposalsListState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleTimeslotsState
import via.rider.statemachine.states.proposal.preschedule.PrescheduledProposalExpiredState
import via.rider.statemachine.states.proposal.preschedule.RequestingAcceptPrescheduleProposalState
import via.rider.statemachine.states.proposal.preschedule.RequestingExtraPassengersState
import via.rider.statemachine.states.proposal.preschedule.RequestingImmediateAcceptPrescheduleProposalState
import via.rider.statemachine.states.proposal.preschedule.RequestingProposalState
import via.rider.statemachine.states.proposal.preschedule.RequestingTimeslotsMethodsState
import via.rider.statemachine.states.proposal.preschedule.RequestingTimeslotsState
import via.rider.statemachine.states.proposal.preschedule.RequestingTravelReasonState
import via.rider.statemachine.states.proposal.preschedule.RequestingValidatePrescheduledRideState
import via.rider.statemachine.states.proposal.preschedule.error.AcceptPrescheduleProposalErrorState
import via.rider.statemachine.viewaction.AnnouncementViewActionPayload
import via.rider.statemachine.viewaction.ErrorResult
import via.rider.statemachine.viewaction.IntentViewActionPayload
import via.rider.statemachine.viewaction.UnsupportedAppVersionViewActionPayload
import via.rider.tracking.MParticleTracker
import via.rider.util.ClientInfoFactory
import via.rider.util.GeoUtils
import via.statemachine.Event
import via.statemachine.State
import via.statemachine.interfaces.SpecificStateChangeListener
import via.rider.infra.interfaces.ActionCallback
import via.rider.infra.utils.ObjectUtils

/**
 * Typed on ProposalState, so state.payload is read as proposal data throughout. TransitionProvider
 * is served by getPositiveEventType, getNegativeEventType, getPositivePayload and getAlertStates,
 * which turn dialog buttons into events. ProposalView is served by showSelectedProposal,
 * showItems, prepareItems and handleResponse.
 */
class ProposalViewModel(application: Application) : BaseRiderViewModel<ProposalState<*>>(application), TransitionProvider,
        ProposalView {
    /**
     * Set only through setPrescheduleViewModelData. getCurrentProposalsAdapter reads the
     * preschedule adapter from it while the prescheduled proposal list is shown.
     */
    private var prescheduleViewModelData: MutableLiveData<PrescheduleViewModel>? = null
    /**
     * Stays null until showItems runs, and each later call to showItems replaces it with a new
     * adapter.
     */
    private var proposalsAdapter: ProposalsAdapter? = null
    /**
     * Loaded lazily: getExpenseCodePagedResult fills it with an unfiltered query the first time.
     * loadExpenseCodes replaces it with a filtered one.
     */
    private var pagedExpenseCodes: LiveData<PagedList<ExpenseCodeEntity>>? = null
    /**
     * Zero or less counts as "not started" in getTimeToExpirySeconds and in both
     * progress-visibility properties. Only setZoomTimerStart changes it; startZoomTimer does not.
     */
    private var zoomTimerStartMillis: Long = 0
    /**
     * Only stored and handed back by the getter and setter below; no other member reads it.
     */
    private var proposalLiveData: MutableLiveData<ProposalMapViewModel>? = null

    // Remaining seconds until the proposal expires, measured from the zoom timer start when it is set
    private fun getTimeToExpirySeconds(currentProposal: RideProposalContainer): Long? {
        // Starts as the whole-second part of the raw expiry, since Double.toLong truncates. For
        // example, 89.7 gives 89, and that value is returned unchanged unless the adjustment below
        // applies.
        var timeToExpiry: Long? = currentProposal.proposal.timeToExpiry?.toLong()
        val proposalTimeToExpiry = currentProposal.proposal.timeToExpiry
        if (proposalTimeToExpiry != null) {
            val doubleValue = proposalTimeToExpiry.toDouble()
            // Adjusts only when the expiry is positive and a zoom timer start has been recorded.
            // For example, with expiry 89.7 and zoomTimerStartMillis 20000: 89.7 rounds to 90,
            // 90000 minus 20000 is 70000, and the result is 70. A null expiry returns null, and an
            // expiry of zero or less returns the truncated value.
            if (doubleValue > 0 && zoomTimerStartMillis > 0L) {
                timeToExpiry = (doubleValue.roundToLong() * 1000L - zoomTimerStartMillis) / 1000L
            }
        }
        return timeToExpiry
    }

    /**
     * Maps a failed accept-proposal call to the event class the state machine reacts to. The when
     * takes the first matching branch, so if one listed error type extends another, its position
     * in the list decides which event fires. Any type not listed falls through to the generic
     * AcceptProposalErrorEvent. The error object itself rides along as the payload.
     */
    private fun handleError(error: Throwable) {
        val clazz: Class<out Event<*>> = when (error) {
            is AuthError -> {
                AcceptProposalAuthErrorEvent::class.java
            }
            is ProposalAcceptanceRefused -> {
                AcceptProposalAcceptanceRefusedErrorEvent::class.java
            }
            is VoucherCodeError -> {
                AcceptProposalVoucherErrorEvent::class.java
            }
            is CreditCardInvalid -> {
                AcceptProposalCreditCardInvalidErrorEvent::class.java
            }
            is PaymentMethodNotSupported -> {
                AcceptProposalPaymentMethodNotSupportedErrorEvent::class.java
            }
            is RiderMissingCPFError -> {
                AcceptProposalRiderMissingCPFErrorEvent::class.java
            }
            is RideRequestRefused -> {
                AcceptProposalRefusedErrorEvent::class.java
            }
            is DoubleBookingError -> {
                AcceptProposalDoubleBookingErrorEvent::class.java
            }
            is CantProposalSmallVanWithCommuterBenefitsError -> {
                AcceptProposalCantProposalSmallVanWithCBErrorEvent::class.java
            }
            is UnsupportedAppVersion -> {
                AcceptProposalUnsupportedAppVersionEvent::class.java
            }
            else -> {
                AcceptProposalErrorEvent::class.java
            }
        }
        // Each error that reaches handleError first posts a BlankEvent on the appConfig bus, and
        // only then dispatches the mapped event, whatever the error type.
        appConfig.post(BlankEvent())
        stateMachine().dispatch(Event.Builder(clazz).setPayload(error))
    }

    /**
     * Success callback of sendAcceptProposalRequest. The whole response goes to the state machine
     * unchanged.
     */
    private fun dispatchAcceptResponse(response: AcceptProposalResponse) {
        stateMachine().dispatch(Event.Builder(ProposalAcceptedResponseEvent::class.java).setPayload(response))
    }

    /**
     * A failed terms-and-conditions app event is logged and then passed to acceptProposal(false).
     * That call never confirms the ride; it only reroutes to the expired flow when the proposal
     * has expired.
     */
    private fun onAcceptTermsError(apiError: APIError) {
        logger.error("onAcceptTermsAndConditionsError SendAppEventRequest.OnErrorResponse APIError: " + apiError
                .javaClass.toString() + " : " + apiError.message)
        acceptProposal(false)
    }

    /**
     * A successful terms app event is the only shown path that calls acceptProposal with true.
     */
    private fun onAppEventSuccess(response: SendAppEventResponse) {
        acceptProposal(true)
    }

    /**
     * The expiry check runs before the flag is read, so an expired proposal always goes to
     * OnProposalExpiredEvent, even when acceptance was requested. With false and a proposal that
     * is still valid, nothing is dispatched. Callers are onAcceptTermsError (false),
     * onAppEventSuccess (true) and TermsAndConditionsRejectedState (false).
     */
    private fun acceptProposal(acceptProposal: Boolean) {
        if (state.payload.isProposalExpired) {
            stateMachine().dispatch(Event.Builder(OnProposalExpiredEvent::class.java)
                    .setPayload(state.payload.selectedProposalContainer))
        } else if (acceptProposal) {
            stateMachine().dispatch(Event.Builder(ConfirmProposalEvent::class.java)
                    .setPayload(state.payload.selectedProposalContainer))
        }
    }

    /**
     * Pricing-breakdown failures split in two. An AuthError goes to the shared AuthErrorEvent;
     * every other error goes to the breakdown-specific error event with the error as payload.
     */
    private fun dispatchPricingError(apiError: APIError) {
        if (apiError is AuthError) {
            dispatchEventWithPayload(AuthErrorEvent::class.java, apiError)
        } else {
            stateMachine().dispatch(Event.Builder(ProposalPricingBreakdownErrorEvent::class.java).setPayload(apiError))
        }
    }

    private fun dispatchPricingResponse(priceBreakdownResponse: PriceBreakdownResponse) {
        stateMachine().dispatch(Event.Builder(ProposalPricingBreakdownResponseEvent::class.java).setPayload(priceBreakdownResponse))
    }

    /**
     * trackEtaAnalytics reads proposals from the current state's payload, not from the response
     * argument. Because it runs after the dispatch returns, it logs whatever proposal list the
     * state holds at that point.
     */
    private fun dispatchProposalResponse(response: ProposalResponse) {
        stateMachine().dispatch(Event.Builder(GetProposalResponseEvent::class.java).setPayload(response))
        trackEtaAnalytics()
    }

    /**
     * Translates a failed proposal request into an event. Checks run top to bottom and the first
     * match wins. Several types share an event: same-airport, different-airport and
     * no-alternative-card all reset the destination; email-verification and subscription-required
     * both use the email event; invalid card and payment errors both use the skip-billing event.
     * AirportServiceInactive maps to GetProposalAuthErrorEvent, and anything unmatched becomes
     * GetProposalErrorEvent.
     */
    private fun dispatchProposalError(error: Throwable) {
        val clazz: Class<out Event<*>> = if (ObjectUtils.isInstanceOfAny(error, AuthError::class.java)) {
            AuthErrorEvent::class.java
        } else if (ObjectUtils.isInstanceOfAny(error, OriginDestinationInSameAirport::class.java,
                        OriginDestinationInDifferentAirports::class.java, NoAlternativeCreditCardError::class.java)) {
            GetProposalResetDestinationErrorEvent::class.java
        } else if (ObjectUtils.isInstanceOfAny(error, AirportServiceInactive::class.java)) {
            GetProposalAuthErrorEvent::class.java
        } else if (ObjectUtils.isInstanceOfAny(error, OriginInvalid::class.java)) {
            GetProposalResetOriginErrorEvent::class.java
        } else if (ObjectUtils.isInstanceOfAny(error, RideRequestRefused::class.java)) {
            GetProposalRideRefusedErrorEvent::class.java
        } else if (ObjectUtils.isInstanceOfAny(error, EmailVerificationError::class.java)
                || ObjectUtils.isInstanceOfAny(error, SubscriptionRequiredError::class.java)) {
            GetProposalEmailVerificationErrorEvent::class.java
        } else if (ObjectUtils.isInstanceOfAny(error, CreditCardInvalid::class.java, PaymentError::class.java)) {
            GetProposalSkipBillingAnnouncementErrorEvent::class.java
        } else if (ObjectUtils.isInstanceOfAny(error, UnsupportedAppVersion::class.java)) {
            GetProposalUnsupportedAppVersionEvent::class.java
        } else if (ObjectUtils.isInstanceOfAny(error, AccountInactiveError::class.java)) {
            GetProposalAccountInactiveErrorEvent::class.java
        } else {
            GetProposalErrorEvent::class.java
        }
        stateMachine().dispatch(Event.Builder(clazz).setPayload(error))
    }

    /**
     * Client info is built fresh for every request, and plus-one types are passed as null when the
     * rider has none loaded. ProposalRequestSentEvent is dispatched right after the repository
     * call is made, without waiting for either callback. Responses and errors come back through
     * dispatchProposalResponse and dispatchProposalError.
     */
    private fun requestProposals(whoAmI: WhoAmI?, requestingProposalState: RequestingProposalState<*>) {
        repositoriesContainer.proposalsRepository.requestProposals(
                whoAmI,
                ClientInfoFactory(getApplication<Application>()).buildClientInfo(),
                repositoriesContainer.cityRepository.city.cityId,
                requestingProposalState,
                repositoriesContainer.plusOneResponseManager.riderPlusOneTypes?.allPlusOneTypes,
                repositoriesContainer.abTestingRepository.abValuesMap,
                { response: ProposalResponse -> dispatchProposalResponse(response) }
        ) { error: APIError -> dispatchProposalError(error) }
        stateMachine().dispatch(Event.Builder(ProposalRequestSentEvent::class.java))
    }

    /**
     * Both outcomes leave the email-verification flow. On success the cached verification state on
     * the rider account is updated, the repository records that the email was resent, and the done
     * event is dispatched. On failure an error dialog is posted and the dismiss event is
     * dispatched.
     */
    private fun resendVerificationEmail() {
        ResendEmailVerificationRequest(credentials, cityId, clientInfo, object : ResponseListener<ResendEmailVerificationResponse> {
            override fun onResponse(response: ResendEmailVerificationResponse) {
                logger.error("requestResendVerificationEmail SUCCEED")
                // The rider account can be null in the cached account response, so the copy of
                // emailVerificationState is skipped rather than dereferencing it.
                if (repositoriesContainer.locationManager.accountResponse2.riderAccount != null) {
                    repositoriesContainer.locationManager.accountResponse2.riderAccount
                            .emailVerificationState = response.emailVerificationState
                }
                repositoriesContainer.emailVerificationRepository.setEmailResent(true)
                stateMachine().dispatch(Event.Builder(GetProposalEmailVerificationErrorResendEmailDoneEvent::class.java))
            }
        }, object : ErrorListener {
            override fun onErrorResponse(error: APIError) {
                logger.error("requestResendVerificationEmail onErrorResponse: " + error.message)
                postAction(UiAction("show_error_dialog", error))
                stateMachine().dispatch(Event.Builder(GetProposalEmailVerificationErrorDismissBtnEvent::class.java))
            }
        }).send()
    }

    /**
     * Sends the "terms accepted" app event under the current credentials. Either outcome ends in
     * acceptProposal, through onAppEventSuccess or onAcceptTermsError, so the flow always reaches
     * the expiry check there.
     */
    private fun sendAcceptTermsAndConditionsAppEventRequest(currentState: ProposalState<*>) {
        withCredentials { whoAmI ->
            repositoriesContainer.proposalsRepository.executeAcceptTermsAndConditionsAppEvent(
                    whoAmI,
                    clientInfo,
                    repositoriesContainer.cityRepository.city.cityId,
                    currentState,
                    { response: SendAppEventResponse -> this.onAppEventSuccess(response) }
            ) { error: APIError -> this.onAcceptTermsError(error) }
        }
    }

    /**
     * Returns the validate response's shouldDisableEditRideButton flag when the payload is a
     * PrescheduleStatePayload carrying such a response, and false otherwise.
     * prescheduleButtonVisibility hides the schedule button when this returns true.
     */
    private fun canEditRide(rideProposalState: ProposalState<*>): Boolean {
        val payload = rideProposalState.payload
        if (payload is PrescheduleStatePayload) {
            val validatePrescheduledRideResponse: ValidatePrescheduledRideResponse? =
                    payload.validatePrescheduledRideResponse
            if (validatePrescheduledRideResponse != null) {
                return validatePrescheduledRideResponse.shouldDisableEditRideButton()
            }
        }
        return false
    }

    /**
     * True when the ride schedule repository holds a schedule. Passed into every impression record
     * that trackEtaAnalytics logs.
     */
    private val hasRideSchedule: Boolean
        get() = repositoriesContainer.rideScheduleRepository.rideSchedule != null

    private val hasPublicTransportProposal: Boolean
        get() {
            // Outside any ProposalState the list is empty, so the property is false. Otherwise it
            // returns true at the first public-transport proposal.
            val proposals: List<RideProposalContainer> = ifStateReturnOrElse(ProposalState::class.java,
                    { it.payload.proposalResponse.proposals }, emptyList<RideProposalContainer>())
            if (!ListUtils.isEmpty(proposals)) {
                for (proposalContainer in proposals) {
                    if (RideSupplier.PUBLIC_TRANSPORT == proposalContainer.rideSupplier) {
                        return true
                    }
                }
            }
            return false
        }

    private val hasViaRideSupplierProposal: Boolean
        get() {
            // Checks the four suppliers VIA, FLEX, VIA_EXPRESS and VIA_PRIVATE. Reference equality
            // is enough here because enum constants are singletons. The result feeds both the
            // out-of-zone flag in showItems and the placeholder rule in prepareItems.
            val proposals: List<RideProposalContainer> = ifStateReturnOrElse(ProposalState::class.java,
                    { it.payload.proposalResponse.proposals }, emptyList<RideProposalContainer>())
            if (!ListUtils.isEmpty(proposals)) {
                for (proposalContainer in proposals) {
                    if (RideSupplier.VIA === proposalContainer.rideSupplier ||
                            RideSupplier.FLEX === proposalContainer.rideSupplier ||
                            RideSupplier.VIA_EXPRESS === proposalContainer.rideSupplier ||
                            RideSupplier.VIA_PRIVATE === proposalContainer.rideSupplier) {
                        return true
                    }
                }
            }
            return false
        }

    /**
     * Logs one impression per proposal with its zero-based position, so three proposals produce
     * three records at positions 0, 1 and 2. Each record carries the A/B variant string for
     * proposalDropoffETA and the response currency, which is null when it can't be resolved.
     * Nothing is logged when the state has no proposal list.
     */
    private fun trackEtaAnalytics() {
        val doEtaAtProposalName: String = repositoriesContainer.abTestingRepository.getABStringVariable("proposalDropoffETA")
        val currencyCode: String? = ObjectUtils.resolveOrNull { state.payload.proposalResponse.currencyCode }
        val proposals = state?.payload?.proposalResponse?.proposals
        if (proposals != null) {
            for (i in 0 until proposals.size) {
                MParticleTracker.getInstance().trackAnalyticsLog(ProposalImpressionAnalytics(
                        proposals[i], i, currencyCode,
                        doEtaAtProposalName, hasRideSchedule
                ))
            }
        }
    }

    private fun billingTypeAvailable(): Boolean {
        val response = repositoriesContainer.locationManager.accountResponse2
        val type: BillingType? = ObjectUtils.resolveOrNull { response.riderAccount.billingType }
        // Only an explicit NONE billing type makes this false. A missing rider account or billing
        // type resolves to null, and null differs from NONE, so that case counts as available.
        return BillingType.NONE != type
    }

    private fun canPreschedule(): Boolean {
        val moonLanderFeatureToggle = repositoriesContainer.featureToggleRepository
        val preschedulingTimeslotsRepository = repositoriesContainer.preschedulingTimeslotsRepository
        // Prescheduling needs the feature toggle on. In addition, either on-demand booking must
        // not be blocked, or the timeslots must offer both immediate and scheduled booking.
        // Example: allowed=true, block=true, bothTypes=false gives false; changing bothTypes to
        // true gives true.
        return moonLanderFeatureToggle.allowPreschedulingRides()
                && (!moonLanderFeatureToggle.shouldBlockOnDemandBooking() || preschedulingTimeslotsRepository.containsBothImmediateAndScheduleBookingTypes())
    }

    /**
     * The error layout shows only in the bottom-sheet error state; every other state hides it.
     */
    val errorLayoutVisibility: Int
        get() = ifStateReturnOrElse(GetProposalShowBottomSheetErrorState::class.java, { View.VISIBLE }, View.GONE)

    val prescheduleVisibility: Int
        get() {
            val statesClasses: MutableList<Class<*>> = ArrayList()
            statesClasses.add(RequestingProposalState::class.java)
            statesClasses.add(RequestingTimeslotsMethodsState::class.java)
            statesClasses.add(RequestingValidatePrescheduledRideState::class.java)
            statesClasses.add(RequestingTimeslotsState::class.java)

            // The lambda returns 0, which is the value of View.VISIBLE. So the preschedule area
            // shows in any ProposalState except the four requesting states listed above, and
            // outside ProposalState it is GONE.
            return ifStateIsAndIsNotOfReturnOrElse(
                    ProposalState::class.java,
                    statesClasses,
                    { 0 },
                    View.GONE
            )
        }

    /**
     * True only in the on-demand or prescheduled list, or in the two pricing-breakdown states
     * layered over the list.
     */
    val isProposalListShown: Boolean
        get() = ifStateOfAnyReturnOrElse(
                listOf(
                        ProposalsListState::class.java,
                        PrescheduleProposalsListState::class.java,
                        RequestingProposalPricingBreakdownResponseState::class.java,
                        ProposalPricingBreakdownState::class.java),
                { true },
                false
        )

    val isKeyboardOpen: Boolean
        get() = ObjectUtils.resolveOrElse({
            state.statePayload.corePayload.isKeyboardOpen
        }, false)

    val isExtraPassengersState: Boolean
        get() = ifStateOfAnyReturnOrElse(
                listOf(
                        PrescheduleExtraPassengersState::class.java,
                        OnDemandExtraPassengersState::class.java),
                { true },
                false
        )

    val isScheduleButtonEnabled: Boolean
        get() = ifStateReturnOrElse(PrescheduleTimeslotsState::class.java, { true }, false)

    /**
     * True while the prescheduled ride is being validated. Otherwise it follows
     * isScheduleButtonEnabled, which is true only in the timeslots state.
     */
    val isSetTimeButtonEnabled: Boolean
        get() = ifStateReturnOrElse(RequestingValidatePrescheduledRideState::class.java, { true }, isScheduleButtonEnabled)

    /**
     * The view argument is not used. Its default of null lets onProposalAccessibilityClick call
     * this directly. The payload is null when the state is not a list or pricing-breakdown state,
     * because selectedProposal returns null there.
     */
    fun onConfirmProposalClick(view: View? = null) {
        stateMachine().dispatch(Event.Builder(ClickConfirmProposalButtonEvent::class.java).setPayload(selectedProposal()))
    }

    fun onEditScheduleClick(view: View?) {
        dispatchEvent(ClickEditScheduleEvent::class.java)
    }

    /**
     * Persists only when both code and note are non-blank; the event is dispatched in every case
     * with the raw values. For example, code "A1" with a blank note saves nothing but still sends
     * ClickExpenseCodeDoneEvent carrying "A1" and the blank note.
     */
    fun onExpenseCodeDone(expenseCode: String?, expenseNote: String?) {
        val originLatLng = state.payload.originLatLng
        val destinationLatLng = state.payload.destinationLatLng

        if (expenseCode?.isNotBlank() == true && expenseNote?.isNotBlank() == true) {
            // A new repository instance is created for each save, as in loadExpenseCodes.
            ExpenseCodesRepository().insertOrReplaceExpenseCode(expenseCode)

            // A recent expense code is stored with both endpoints, which later lets
            // recentExpenseCode offer it only for the same trip. If either endpoint is missing,
            // null is saved instead of a partial record.
            if (originLatLng != null && destinationLatLng != null) {
                repositoriesContainer.recentExpenseCodeRepository.save(
                        RecentExpenseCode(originLatLng.googleStyleLatLng, destinationLatLng.googleStyleLatLng, expenseCode, expenseNote))
            } else {
                repositoriesContainer.recentExpenseCodeRepository.save(null)
            }
        }

        stateMachine().dispatch(
                Event.Builder(ClickExpenseCodeDoneEvent::class.java)
                        .setPayload(ExpenseCodeEntryPayload(expenseCode, expenseNote)))
    }

    fun getProposalLiveData(): MutableLiveData<ProposalMapViewModel>? {
        return proposalLiveData
    }

    fun setProposalLiveData(proposalLiveData: MutableLiveData<ProposalMapViewModel>?) {
        this.proposalLiveData = proposalLiveData
    }

    fun loadExpenseCodes(filter: String?) {
        // Replaces the LiveData with a new paged query. Observers bound to the old instance must
        // re-read getExpenseCodePagedResult, which notifyStateListeners prompts.
        pagedExpenseCodes = ExpenseCodesRepository().getPagedResult(filter)
        notifyStateListeners()
    }

    /**
     * Full opacity in the list and breakdown states and in
     * RequestingAcceptPrescheduleProposalState. RequestingImmediateAcceptPrescheduleProposalState
     * is excluded, and any excluded or unlisted state gets the disabled alpha.
     */
    val confirmButtonAlpha: Float
        get() {
            val visibleStates: List<Class<*>> = listOf(ProposalsListState::class.java,
                    PrescheduleProposalsListState::class.java,
                    RequestingProposalPricingBreakdownResponseState::class.java,
                    ProposalPricingBreakdownState::class.java,
                    RequestingAcceptPrescheduleProposalState::class.java)
            val invisibleStates: MutableList<Class<*>> = ArrayList()
            invisibleStates.add(RequestingImmediateAcceptPrescheduleProposalState::class.java)
            return ifStateOfAnyAndIsNotReturnOrElse(
                    visibleStates,
                    invisibleStates,
                    { RiderConsts.MAX_ALPHA_VALUE },
                    RiderConsts.DISABLED_BUTTON_ALPHA)
        }

    /**
     * Both branches resolve the same resource, so the label is confirm_proposal whatever the
     * state.
     */
    fun getConfirmButtonText(): String {
        return ifStateOfAnyReturnOrElse(
                listOf(
                        ProposalsListState::class.java,
                        PrescheduleProposalsListState::class.java
                ),
                { ViaRiderApplication.getInstance().localizedResources.getString(R.string.confirm_proposal) },
                ViaRiderApplication.getInstance().localizedResources.getString(R.string.confirm_proposal)
        )
    }

    /**
     * Shown in the listed list, breakdown, requesting and web-verification states. It is hidden
     * during immediate preschedule acceptance and in the bottom-sheet error state, even where
     * those overlap the visible list.
     */
    val confirmButtonVisibility: Int
        get() {
            val visibleStates: List<Class<*>> = listOf(ProposalsListState::class.java,
                    RequestingProposalState::class.java,
                    RequestingProposalPricingBreakdownResponseState::class.java,
                    ProposalPricingBreakdownState::class.java,
                    PrescheduleProposalsListState::class.java,
                    RequestingAcceptProposalState::class.java,
                    RequestingAcceptPrescheduleProposalState::class.java,
                    RequestingWebVerificationDetailsProposalState::class.java)
            val invisibleStates: MutableList<Class<*>> = ArrayList()
            invisibleStates.add(RequestingImmediateAcceptPrescheduleProposalState::class.java)
            invisibleStates.add(GetProposalShowBottomSheetErrorState::class.java)
            return ifStateOfAnyAndIsNotReturnOrElse(visibleStates, invisibleStates, { View.VISIBLE }, View.GONE)
        }

    /**
     * Picks an expiry event matching the screen the rider is on; the first matching branch wins.
     * Most branches dispatch only when the payload is not already marked expired, which stops a
     * repeated check from firing the same event twice. The on-demand list branch and the
     * prescheduled list branch dispatch without that check.
     */
    fun checkProposalExpiry() {
        when {
            stateMachine().isStateInstanceOf(PrescheduleTimeslotsState::class.java)
                    || stateMachine().isStateInstanceOf(RequestingTimeslotsState::class.java) -> {
                if (!state.payload.isProposalExpired) {
                    stateMachine().dispatch(Event.Builder(OnTimeSlotsProposalExpiredEvent::class.java)
                            .setPayload(state.payload.selectedProposalContainer))
                }
            }
            stateMachine().isStateInstanceOf(ConfirmCancelPrescheduledProposalState::class.java) -> {
                if (!state.payload.isProposalExpired) {
                    stateMachine().dispatch(Event.Builder(OnConfirmCancelPrescheduledProposalStateExpiredEvent::class.java)
                            .setPayload(state.payload.selectedProposalContainer))
                }
            }
            // Multileg states are matched here before the list branch below, so they get the
            // multimodal expiry event rather than the plain one.
            stateMachine().isStateInstanceOf(MultilegProposalState::class.java) ||
                    stateMachine().isStateInstanceOf(PrescheduleMultilegProposalState::class.java) -> {
                if (!state.payload.isProposalExpired) {
                    stateMachine().dispatch(Event.Builder(OnMultiModalProposalExpiredEvent::class.java)
                            .setPayload(state.payload.selectedProposalContainer))
                }
            }
            stateMachine().isStateInstanceOf(ShowTermsAndConditionsState::class.java) ||
                    stateMachine().isStateInstanceOf(TermsAndConditionsAcceptedState::class.java) -> {
                if (!state.payload.isProposalExpired) {
                    stateMachine().dispatch(Event.Builder(OnTermsAndConditionsProposalExpiredEvent::class.java)
                            .setPayload(state.payload.selectedProposalContainer))
                }
            }
            stateMachine().isStateInstanceOf(RequestingPaymentNonceState::class.java) -> {
                if (!state.payload.isProposalExpired) {
                    stateMachine().dispatch(Event.Builder(OnRequestingPaymentNonceProposalExpiredEvent::class.java)
                            .setPayload(state.payload.selectedProposalContainer))
                }
            }
            stateMachine().isStateInstanceOf(ProposalExpenseCodeState::class.java) -> {
                if (!state.payload.isProposalExpired) {
                    stateMachine().dispatch(Event.Builder(OnProposalExpenseCodeStateExpiredEvent::class.java)
                            .setPayload(state.payload.selectedProposalContainer))
                }
            }
            stateMachine().isStateInstanceOf(ConfirmCancelProposalState::class.java) -> {
                if (!state.payload.isProposalExpired) {
                    stateMachine().dispatch(Event.Builder(OnConfirmCancelProposalStateExpiredEvent::class.java)
                            .setPayload(state.payload.selectedProposalContainer))
                }
            }
            (stateMachine().isStateInstanceOf(ProposalsListState::class.java)
                    && !stateMachine().isStateInstanceOf(MultilegProposalState::class.java)
                    || stateMachine().isStateInstanceOf(ProposalPricingBreakdownState::class.java)
                    || stateMachine().isStateInstanceOf(RequestingProposalPricingBreakdownResponseState::class.java)
                    || stateMachine().isStateInstanceOf(ProposalPricingBreakdownUnavailableErrorState::class.java))
                    && !stateMachine().isStateInstanceOf(AcceptProposalErrorState::class.java) -> {
                stateMachine().dispatch(Event.Builder(OnProposalExpiredEvent::class.java)
                        .setPayload(state.payload.selectedProposalContainer))
            }
            stateMachine().isStateInstanceOf(PrescheduleProposalsListState::class.java)
                    && !stateMachine().isStateInstanceOf(PrescheduleMultilegProposalState::class.java) -> {
                // This lambda returns 0, equal to View.VISIBLE, whenever the state is
                // PrescheduleProposalsListState, and the branch condition already requires that
                // state. So the check passes and the prescheduled expiry event is dispatched.
                val visibility: Int? = ifStateReturnOrElse(PrescheduleProposalsListState::class.java, { 0 }, View.GONE)
                if (visibility != null && visibility == View.VISIBLE) {
                    stateMachine().dispatch(Event.Builder(OnPrescheduledProposalExpiredEvent::class.java)
                            .setPayload(state.payload.selectedProposalContainer))
                }
            }
        }
    }

    fun getZoomTimerStart(): Long {
        return zoomTimerStartMillis
    }

    fun onPricingBreakdownBack() {
        stateMachine().dispatch(Event.Builder(ClickProposalPricingBreakdownBackBtnEvent::class.java))
    }

    /**
     * Returns null when there is no proposal response or no expense-code details, rather than
     * throwing.
     */
    fun getExpenseCodeDetails(): ExpenseCodeDetails? {
        return ObjectUtils.resolveOrNull {
            state.payload.proposalResponse.expenseCodeDetails
        }
    }

    /**
     * The first call loads the unfiltered list, which also notifies state listeners. Later calls
     * return whatever query loadExpenseCodes last set.
     */
    fun getExpenseCodePagedResult(): LiveData<PagedList<ExpenseCodeEntity>>? {
        if (pagedExpenseCodes == null) {
            loadExpenseCodes(null)
        }
        return pagedExpenseCodes
    }

    /**
     * Matches the exact runtime class with ===, so a subclass of any listed state gets null. The
     * small-van error maps its negative button to the "multiple proposals" OK event, while
     * getPositiveEventType maps its positive button to the "single proposal" event.
     */
    override fun getNegativeEventType(fromState: State<*>): Class<out Event<*>>? {
        return when {
            fromState.javaClass === ConfirmCancelProposalState::class.java ||
                    fromState.javaClass === ConfirmCancelPrescheduledProposalState::class.java -> {
                ClickConfirmCancelProposalNegativeButtonEvent::class.java
            }
            fromState.javaClass === ProposalExpiredState::class.java -> {
                ClickProposalExpiredNegativeButtonEvent::class.java
            }
            fromState.javaClass === AcceptProposalRefusedErrorState::class.java -> {
                AcceptProposalRefusedErrorCancelBtnEvent::class.java
            }
            fromState.javaClass === AcceptProposalUnableSmallVanWithCbErrorState::class.java -> {
                AcceptProposalCantProposalSmallVanWithCBErrorMultipleProposalsOkBtnEvent::class.java
            }
            fromState.javaClass === GetProposalAccountInactiveErrorState::class.java -> {
                GetProposalAccountInactiveNegativeBtnEvent::class.java
            }
            fromState.javaClass === AcceptProposalAcceptanceRefusedErrorState::class.java -> {
                AcceptProposalAcceptanceRefusedErrorNegativeBtnEvent::class.java
            }
            fromState.javaClass === PrescheduledProposalExpiredState::class.java -> {
                ClickPrescheduledProposalExpiredNegativeButtonEvent::class.java
            }
            else -> null
        }
    }

    fun getExpenseCodeVisibility(): Int {
        return ifStateReturnOrElse(ProposalExpenseCodeState::class.java, { View.VISIBLE }, View.GONE)
    }

    /**
     * Returns the on-demand adapter from the last showItems call, whatever the state.
     * getCurrentProposalsAdapter is the state-aware variant.
     */
    fun getAdapterForState(): ProposalsAdapter? = proposalsAdapter

    fun onTryAgainClick(view: View?) {
        dispatchEvent(ClickProposalTryAgainEvent::class.java)
    }

    /**
     * The chosen proposal, possibly null, is passed on as the payload of the "response processed"
     * event.
     */
    override fun showSelectedProposal(selectedProposal: RideProposalContainer?) {
        stateMachine().dispatch(Event.Builder(ProposalResponseProcessedEvent::class.java).setPayload(selectedProposal))
    }

    /**
     * Both branches resolve R.string.next, so the label is the same in every state.
     */
    fun getNextButtonText(): String {
        return ifStateOfAnyReturnOrElse(
                listOf(
                        RequestingTimeslotsMethodsState::class.java,
                        RequestingTravelReasonState::class.java,
                        RequestingExtraPassengersState::class.java,
                        RequestingOnDemandExtraPassengersState::class.java
                ),
                { ViaRiderApplication.getInstance().localizedResources.getString(R.string.next) },
                ViaRiderApplication.getInstance().localizedResources.getString(R.string.next)
        )
    }

    /**
     * Started from onStateChanged while in the breakdown-requesting state. selectedProposal() is
     * read when the credentials lambda runs, so it reflects the state at that moment. The response
     * goes to dispatchPricingResponse and the error to dispatchPricingError.
     */
    fun requestPricingBreakdown() {
        withCredentials { whoAmI ->
            repositoriesContainer.proposalsRepository.requestPricingBreakdown(
                    whoAmI,
                    ClientInfoFactory(getApplication<Application>()).buildClientInfo(),
                    repositoriesContainer.cityRepository.city.cityId,
                    selectedProposal(),
                    { priceBreakdownResponse: PriceBreakdownResponse -> dispatchPricingResponse(priceBreakdownResponse) }
            ) { apiError: APIError -> dispatchPricingError(apiError) }
        }
    }

    /**
     * Builds a fresh adapter for the given items and stores it for getAdapterForState and
     * getCurrentProposalsAdapter. The out-of-zone flag passed to the adapter is true only when the
     * response is out of zone and holds no Via-supplier proposal.
     */
    override fun showItems(context: Context, items: List<ProposalListItem>, isOutOfZoneProposal: Boolean) {
        val adapter = ProposalsAdapter(
                context,
                items,
                object : ProposalsAdapter.ProposalActionListener {
                    override fun onProposalSelected(proposal: RideProposalContainer, position: Int) {
                        dispatchEventWithPayload(ClickProposalAdapterItemEvent::class.java, proposal)
                    }

                    // After dispatching the breakdown event, setExpanded is called on the adapter
                    // held in the field at click time, which is the most recent one built by
                    // showItems.
                    override fun onProposalBookRequested(proposal: RideProposalContainer, position: Int) {
                        dispatchEventWithPayload(ClickProposalAdapterPricingBreakdownEvent::class.java, proposal)
                        proposalsAdapter?.setExpanded(true)
                    }

                    // Accessibility activation confirms straight away, with no selection step,
                    // using whatever selectedProposal resolves to in the current state.
                    override fun onProposalAccessibilityClick(proposal: RideProposalContainer) {
                        onConfirmProposalClick()
                    }

                    override fun onRetry() {
                        dispatchEvent(ClickOnRequestProposalsAgainEvent::class.java)
                    }
                },
                !hasViaRideSupplierProposal && isOutOfZoneProposal,
                3,
                false
        )
        // Each new adapter is expanded before it becomes visible through the field.
        adapter.setExpanded(true)
        proposalsAdapter = adapter
    }

    /**
     * Shown in the extra-passenger, travel-reason and details states, and also in
     * RequestingTimeslotsMethodsState through the fallback branch.
     */
    val nextButtonVisibility: Int
        get() = ifStateOfAnyReturnOrElse(
                listOf(
                        RequestingExtraPassengersState::class.java,
                        PrescheduleExtraPassengersState::class.java,
                        OnDemandExtraPassengersState::class.java,
                        RequestingTravelReasonState::class.java,
                        PrescheduleDetailsState::class.java),
                { View.VISIBLE },
                ifStateReturnOrElse(RequestingTimeslotsMethodsState::class.java, { View.VISIBLE }, View.GONE))

    /**
     * Builds the list items of the response and hands them to this view.
     */
    override fun handleResponse(response: ProposalResponse?) {
        // Reached from onStateChanged while processing a proposal response. The response is null
        // when the state was not ProcessingProposalResponseState at the moment it was read.
        ProposalResponseHelper.bindProposals(this, response)
    }

    override fun prepareItems(currentItems: MutableList<ProposalListItem>) {
        // Adds one empty list item when the response has neither a Via-supplier nor a
        // public-transport proposal. Otherwise the list is left unchanged.
        if (!hasViaRideSupplierProposal && !hasPublicTransportProposal) {
            currentItems.add(ProposalListItem())
        }
    }

    /**
     * A progress indicator that is visible only during immediate preschedule acceptance.
     */
    val immediateAcceptProgressVisibility: Int
        get() = ifStateReturnOrElse(RequestingImmediateAcceptPrescheduleProposalState::class.java, { View.VISIBLE }, View.GONE)

    fun getPrescheduleViewModelData(): MutableLiveData<PrescheduleViewModel>? {
        return prescheduleViewModelData
    }

    /**
     * Started from onStateChanged on entering RequestingAcceptProposalState. A success becomes
     * ProposalAcceptedResponseEvent, and an error is routed through handleError's type mapping.
     */
    fun sendAcceptProposalRequest(currentState: ProposalState<*>) {
        withCredentials { whoAmI ->
            repositoriesContainer.proposalsRepository.executeAcceptProposal(
                    whoAmI,
                    clientInfo,
                    repositoriesContainer.cityRepository.city.cityId,
                    currentState,
                    { response: AcceptProposalResponse -> dispatchAcceptResponse(response) }
            ) { error: APIError -> handleError(error) }
        }
    }

    /**
     * For the inactive-account dialog's positive button only, this also posts an action to open
     * the support center tagged with the inactive-account origin. The returned payload always
     * comes from TransitionProvider's own implementation; the qualified super selects it
     * explicitly.
     */
    override fun getPositivePayload(fromState: State<*>, fromEvent: Class<out Event<Any>>): Any? {
        if (fromState.javaClass === GetProposalAccountInactiveErrorState::class.java
                && fromEvent === GetProposalAccountInactivePositiveBtnEvent::class.java) {
            val intent = SupportCenterActivity.createIntentWithOrigin(getApplication(), "inactive_account_error")
            postAction(UiAction("start_activity", IntentViewActionPayload(intent, 5)))
        }
        return super<TransitionProvider>.getPositivePayload(fromState, fromEvent)
    }

    /**
     * Despite being an Int position in name, it returns View.VISIBLE in the pricing-breakdown
     * state and View.GONE elsewhere.
     */
    val defaultCardPosition: Int
        get() = ifStateReturnOrElse(ProposalPricingBreakdownState::class.java, { View.VISIBLE }, View.GONE)

    /**
     * Exact-class mapping of each alert's positive button to an event; any other class yields
     * null. The acceptance-refused error reuses ClickProposalTryAgainEvent for its positive button
     * rather than a dedicated event.
     */
    override fun getPositiveEventType(fromState: State<*>): Class<out Event<*>>? {
        return when {
            fromState.javaClass === ConfirmCancelProposalState::class.java ||
                    fromState.javaClass === ConfirmCancelPrescheduledProposalState::class.java -> {
                ClickConfirmCancelProposalPositiveButtonEvent::class.java
            }
            fromState.javaClass === ProposalExpiredState::class.java -> {
                ClickProposalExpiredPositiveButtonEvent::class.java
            }
            fromState.javaClass === GetProposalResetDestinationErrorState::class.java -> {
                GetProposalResetDestinationErrorOkBtnEvent::class.java
            }
            fromState.javaClass === GetProposalResetOriginErrorState::class.java -> {
                GetProposalResetOriginErrorOkBtnEvent::class.java
            }
            fromState.javaClass === GetProposalRideRefusedErrorState::class.java -> {
                GetProposalRideRefusedErrorOkBtnEvent::class.java
            }
            fromState.javaClass === GetProposalErrorState::class.java -> {
                GetProposalErrorOkBtnEvent::class.java
            }
            fromState.javaClass === AcceptProposalErrorState::class.java -> {
                AcceptProposalErrorOkBtnEvent::class.java
            }
            fromState.javaClass === AcceptProposalDoubleBookingErrorState::class.java -> {
                AcceptProposalDoubleBookingErrorOkBtnEvent::class.java
            }
            fromState.javaClass === AcceptProposalRefusedErrorState::class.java -> {
                AcceptProposalRefusedErrorOkBtnEvent::class.java
            }
            fromState.javaClass === AcceptProposalUnableSmallVanWithCbErrorState::class.java -> {
                AcceptProposalCantProposalSmallVanWithCBErrorSingleProposalOkBtnEvent::class.java
            }
            fromState.javaClass === ProposalPricingBreakdownErrorState::class.java -> {
                ProposalPricingBreakdownErrorOkBtnEvent::class.java
            }
            fromState.javaClass === PaymentNonceErrorState::class.java -> {
                PaymentNonceErrorOkBtnEvent::class.java
            }
            fromState.javaClass === GetProposalAccountInactiveErrorState::class.java -> {
                GetProposalAccountInactivePositiveBtnEvent::class.java
            }
            fromState.javaClass === AcceptProposalAcceptanceRefusedErrorState::class.java -> {
                ClickProposalTryAgainEvent::class.java
            }
            fromState.javaClass === PrescheduledProposalExpiredState::class.java -> {
                ClickPrescheduledProposalExpiredPositiveButtonEvent::class.java
            }
            else -> null
        }
    }

    /**
     * GONE only when neither the secondary area nor the schedule button is visible; if either is
     * visible, this is VISIBLE.
     */
    val hiddenOrVisibleFlag: Int
        get() = if (secondaryVisibility != View.VISIBLE && prescheduleButtonVisibility != View.VISIBLE) View.GONE
        else View.VISIBLE

    /**
     * The pickup and dropoff addresses and coordinates are pushed into the analytics context
     * before credentials are resolved. That way the context already holds them when
     * requestProposals runs.
     */
    fun sendProposalRequest(requestingProposalState: RequestingProposalState<*>) {
        val fromAnalyticsContext = RequestedPickupDropoffEvent.getFromAnalyticsContext()
        fromAnalyticsContext.setPickupDropoffAddresses(
                requestingProposalState.payload.originAddress.proposalAddress,
                requestingProposalState.payload.destinationAddress.proposalAddress,
                GeoUtils.toGoogleLatLngFromLatLng(requestingProposalState.payload.originLatLng),
                GeoUtils.toGoogleLatLngFromLatLng(requestingProposalState.payload.destinationLatLng)
        )
        fromAnalyticsContext.pushToAnalyticsContext()
        withCredentials { whoAmI ->
            requestProposals(whoAmI, requestingProposalState)
        }
    }

    /**
     * ProposalPricingBreakdownUnavailableErrorState and AcceptPrescheduleProposalErrorState are
     * listed here but have no branch in getPositiveEventType or getNegativeEventType. Both methods
     * return null for them.
     */
    override fun getAlertStates(): List<Class<*>> {
        return listOf(
                ConfirmCancelProposalState::class.java,
                ConfirmCancelPrescheduledProposalState::class.java,
                ProposalExpiredState::class.java,
                AcceptProposalRefusedErrorState::class.java,
                AcceptProposalUnableSmallVanWithCbErrorState::class.java,
                GetProposalResetDestinationErrorState::class.java,
                GetProposalResetOriginErrorState::class.java,
                GetProposalRideRefusedErrorState::class.java,
                GetProposalErrorState::class.java,
                AcceptProposalErrorState::class.java,
                AcceptProposalDoubleBookingErrorState::class.java,
                AcceptProposalRefusedErrorState::class.java,
                AcceptProposalUnableSmallVanWithCbErrorState::class.java,
                ProposalPricingBreakdownUnavailableErrorState::class.java,
                ProposalPricingBreakdownErrorState::class.java,
                PaymentNonceErrorState::class.java,
                AcceptPrescheduleProposalErrorState::class.java,
                GetProposalAccountInactiveErrorState::class.java,
                AcceptProposalAcceptanceRefusedErrorState::class.java,
                PrescheduledProposalExpiredState::class.java)
    }

    /**
     * Shown in the listed list, requesting, error and verification states, but hidden during
     * immediate preschedule acceptance. Even in a listed state, it shows only while
     * billingTypeAvailable is true.
     */
    val secondaryVisibility: Int
        get() = ifStateOfAnyAndIsNotReturnOrElse(
                listOf(
                        ProposalsListState::class.java,
                        RequestingProposalState::class.java,
                        RequestingAcceptPrescheduleProposalState::class.java,
                        PrescheduleProposalsListState::class.java,
                        GetProposalBottomSheetErrorState::class.java,
                        RequestingProposalPricingBreakdownResponseState::class.java,
                        GetProposalShowBottomSheetErrorState::class.java,
                        RequestingWebVerificationDetailsProposalState::class.java,
                        RequestingValidatePrescheduledRideState::class.java),
                listOf(RequestingImmediateAcceptPrescheduleProposalState::class.java),
                {
                    if (billingTypeAvailable()) View.VISIBLE else View.GONE
                },
                View.GONE)

    /**
     * Shows the API error message in the bottom-sheet error state. A missing error, or any other
     * state, gives RiderConsts.EMPTY_STRING.
     */
    val bottomSheetText: String
        get() = ifStateReturnOrElse(GetProposalShowBottomSheetErrorState::class.java,
                { it.payload.apiError?.message ?: RiderConsts.EMPTY_STRING }, RiderConsts.EMPTY_STRING)

    /**
     * The stored value is read by getTimeToExpirySeconds and by both progress-visibility
     * properties. Passing zero or less makes them treat the timer as not started.
     */
    fun setZoomTimerStart(zoomTimer: Long) {
        zoomTimerStartMillis = zoomTimer
    }

    /**
     * The try-again button appears only alongside the bottom-sheet error.
     */
    val tryAgainButtonVisibility: Int
        get() = ifStateReturnOrElse(GetProposalShowBottomSheetErrorState::class.java, { View.VISIBLE }, View.GONE)

    fun setPrescheduleViewModelData(prescheduleViewModelData: MutableLiveData<PrescheduleViewModel>?) {
        this.prescheduleViewModelData = prescheduleViewModelData
    }

    val proposalMainViewVisibility: Int
        get() {
            // Takes the visibility that the current ProposalState itself exposes. GONE is used
            // when the state is not a ProposalState.
            val visibility: Int? = ifStateReturnOrElse(ProposalState::class.java, { it.visibility }, View.GONE)
            val stateClass = state?.javaClass
            // Logs the resolved visibility together with the current state class each time the
            // property is read.
            logger.debug("getProposalMainViewVisibility visible: " + (visibility != null && visibility == View.VISIBLE)
                    + "state: " + stateClass)
            return visibility!!
        }

    val proposalTimerAction: ProposalViewNew.ProposalTimerAction
        get() = ifStateReturnOrElse(ProposalState::class.java, { it.proposalTimerAction },
                ProposalViewNew.ProposalTimerAction.STOP)

    val proposalZoomType: ProposalZoomType
        get() = ObjectUtils.resolveOrElse({ state.payload.proposalZoomType }, ProposalZoomType.ORIGIN_DESTINATION)

    /**
     * Reads the public-transport info and pickup description from the selected proposal; the
     * description may be null. The action and close callbacks dispatch the same event, so the
     * state machine leaves the dialog state the same way however the dialog ends.
     */
    fun showBusStationDialog() {
        val selectedProposal = state.payload.selectedProposalContainer
        val publicTransportInfo = selectedProposal.proposal.rideInfo.publicTransportInfo
        val description = selectedProposal.proposal.rideInfo.pickup?.location?.description
        val listener = object : BasePoiDialogFragment.PoiDialogListener {
            override fun onAction() {
                stateMachine().dispatch(Event.Builder(ClickBusStationDialogButtonEvent::class.java))
            }

            override fun onClose() {
                stateMachine().dispatch(Event.Builder(ClickBusStationDialogButtonEvent::class.java))
            }
        }
        postAction(UiAction("show_api_error_action", PublicTransportDialogFragment(publicTransportInfo, description, listener)))
    }

    fun getCurrentProposalsAdapter(): ProposalsAdapter? {
        // Returns the on-demand adapter in the on-demand list, the preschedule view model's
        // adapter in the prescheduled list, and null otherwise. The fallback is computed eagerly,
        // before the outer state check.
        return ifStateReturnOrElse(ProposalsListState::class.java, { proposalsAdapter },
                ifStateReturnOrElse(PrescheduleProposalsListState::class.java, {
                    getPrescheduleViewModelData()?.value?.getProposalsAdapter()
                }, null))
    }

    /**
     * The resend action dispatches its button event first and then sends the resend request, whose
     * result dispatches the done or dismiss event. The open-mail action only posts a UI action and
     * leaves the state unchanged.
     */
    fun showEmailVerificationDialog(newState: GetProposalEmailVerificationErrorState) {
        val builder = AnnouncementDialogData.builder()
        // Email verification and subscription-required errors both reach this state, so the
        // announcement is read from the common APIError type.
        builder.announcement((newState.payload.apiError as? APIError)?.announcement)
        builder.dismissClickListener(View.OnClickListener {
            stateMachine().dispatch(Event.Builder(GetProposalEmailVerificationErrorDismissBtnEvent::class.java))
        })
        builder.buttonActionListener(object : AnnouncementButtonActionListener {
            override fun onAction(action: AnnouncementButtonAction) {
                if (AnnouncementButtonAction.RESEND_EMAIL == action) {
                    stateMachine().dispatch(Event.Builder(GetProposalEmailVerificationErrorResendEmailBtnEvent::class.java))
                    resendVerificationEmail()
                } else if (AnnouncementButtonAction.OPEN_MAIL == action) {
                    postAction(UiAction<Any>("open_external_email_app"))
                }
            }
        })
        postAction(UiAction("show_announcement_dialog_action", builder.build()))
    }

    /**
     * Works in two phases. The first starts the zoom timer or shows the unsupported-version
     * prompt. The second is a chain in which the first state test that matches triggers one side
     * effect. Proposal and accept requests use isCurrentStateEntered, while the other branches use
     * isStateInstanceOf on the current state, so the order of branches decides which one runs.
     */
    override fun onStateChanged(newState: State<*>, previousState: State<*>?,
                                stateChangeType: SpecificStateChangeListener.StateChangeType) {
        super.onStateChanged(newState, previousState, stateChangeType)
        if (!isStateInstanceOf(GetProposalUnsupportedAppVersionErrorState::class.java)
                && !isStateInstanceOf(AcceptProposalUnsupportedAppVersionErrorState::class.java)) {
            // The zoom timer starts only on a change that is not an exit, and only when the
            // payload is a ProposalStatePayload with isStartZoomChangeTimer set. Preschedule
            // states and the cancel-confirmation state are skipped.
            if (SpecificStateChangeListener.StateChangeType.STATE_EXITED != stateChangeType
                    && newState.statePayload is ProposalStatePayload) {
                if ((newState.statePayload as ProposalStatePayload).isStartZoomChangeTimer
                        && newState !is PrescheduleState && newState !is ConfirmCancelProposalState) {
                    startZoomTimer()
                }
            }
        } else {
            // In either unsupported-version state, the payload's API error is cast to
            // UnsupportedAppVersion. It is posted with the update and cancel button events so the
            // prompt can feed its choice back into the state machine.
            val version = (newState.payload as ProposalStatePayload).apiError as UnsupportedAppVersion
            postAction(UiAction("unsupported_app_version_action", UnsupportedAppVersionViewActionPayload(version,
                    AccessFromScreenEnum.Proposal, UnsupportedAppVersionErrorUpdateBtnEvent::class.java,
                    UnsupportedAppVersionErrorCancelBtnEvent::class.java)))
        }
        if (isStateInstanceOf(RequestingProposalPricingBreakdownResponseState::class.java)) {
            requestPricingBreakdown()
        } else if (isCurrentStateEntered(RequestingAcceptProposalState::class.java)) {
            sendAcceptProposalRequest(newState as ProposalState<*>)
        } else if (isStateInstanceOf(RequestingPaymentNonceState::class.java)) {
            // The payment-verification screen gets a request built from the proposal's ride cost
            // and currency, the BOOK_RIDE action and the proposal id as a string.
            val rideProposalContainer = (newState as ProposalState<*>).payload.selectedProposalContainer
            val request = createPaymentRequest(rideProposalContainer)
            val proposalId = rideProposalContainer.proposal.proposalId.toString()
            postAction(UiAction("activity_show_payment_verification",
                    PaymentVerificationData(request, PaymentAction.BOOK_RIDE, proposalId, false)))
        } else if (isCurrentStateEntered(RequestingProposalState::class.java)) {
            sendProposalRequest(newState as RequestingProposalState<*>)
        } else if (isStateInstanceOf(ProcessingProposalResponseState::class.java)) {
            handleResponse(ifStateReturnOrElse(ProcessingProposalResponseState::class.java,
                    { it.payload.proposalResponse }, null))
        } else if (isStateInstanceOf(GetProposalAuthErrorState::class.java)) {
            // Auth errors on the proposal request post the no-credentials action with
            // AuthErrorActionMap. The accept-side branch below uses
            // AcceptProposalAuthErrorActionMap instead. The proposal id is null when no proposal
            // is selected.
            val apiError = (newState as GetProposalAuthErrorState).payload.apiError
            val proposalId = state.payload?.selectedProposalContainer?.proposal?.proposalId
            postAction(UiAction("no_auth_credentials_action", ErrorResult(apiError, AuthErrorActionMap(), proposalId)))
        } else if (isStateInstanceOf(GetProposalEmailVerificationErrorState::class.java)) {
            showEmailVerificationDialog(newState as GetProposalEmailVerificationErrorState)
        } else if (isStateInstanceOf(GetProposalSkipBillingAnnouncementErrorState::class.java)) {
            // Posts the skip-billing announcement together with its action map and the selected
            // proposal id, if one exists.
            val apiError = (newState as GetProposalSkipBillingAnnouncementErrorState).payload.apiError
            val proposalId = state.payload?.selectedProposalContainer?.proposal?.proposalId
            postAction(UiAction("show_skip_billing_announcement_action", ErrorResult(apiError, SkipBillingActionMap(), proposalId)))
        } else if (isStateInstanceOf(GetProposalSubscriptionRequiredErrorState::class.java)) {
            // A subscription-required error posts its own announcement action with
            // SubscriptionRequiredActionMap and the selected proposal id.
            val apiError = (newState as GetProposalSubscriptionRequiredErrorState).payload.apiError
            val proposalId = state.payload?.selectedProposalContainer?.proposal?.proposalId
            postAction(UiAction("show_subscription_announcement_action", ErrorResult(apiError, SubscriptionRequiredActionMap(), proposalId)))
        } else if (isStateInstanceOf(AcceptProposalAuthErrorState::class.java)) {
            val apiError = (newState as AcceptProposalAuthErrorState).payload.apiError
            val proposalId = state.payload?.selectedProposalContainer?.proposal?.proposalId
            postAction(UiAction("no_auth_credentials_action", ErrorResult(apiError, AcceptProposalAuthErrorActionMap(), proposalId)))
        } else if (isStateInstanceOf(AcceptProposalVoucherErrorState::class.java)) {
            // In this voucher dialog, both the promo and billing buttons reset to the first idle
            // state before opening their screen, and dismissing it resets too. A missing or
            // non-APIError payload still shows the dialog, just with a null announcement.
            val builder = DismissibleAnnouncementDialogData.builder()
            val apiError = (newState as? AcceptProposalVoucherErrorState)?.payload?.apiError as? APIError
            builder.announcement(apiError?.announcement)
            builder.buttonActionListener(object : AnnouncementButtonActionListener {
                override fun onAction(action: AnnouncementButtonAction) {
                    if (AnnouncementButtonAction.OPEN_PROMO == action) {
                        dispatchEvent(ProposalResetToFirstIdleStateErrorEvent::class.java)
                        postAction(UiAction("start_activity", IntentViewActionPayload(
                                Intent(getApplication(), PromoCodesActivity::class.java), 7)))
                    } else if (AnnouncementButtonAction.OPEN_BILLING == action) {
                        dispatchEvent(ProposalResetToFirstIdleStateErrorEvent::class.java)
                        postAction(UiAction("start_activity", IntentViewActionPayload(
                                Intent(getApplication(), EditCreditCardActivity::class.java), 4)))
                    }
                }
            })
            builder.dismissListener(DialogInterface.OnDismissListener {
                dispatchEvent(ProposalResetToFirstIdleStateErrorEvent::class.java)
            })
            postAction(UiAction("show_announcement_dialog_action", builder.build()))
        } else if (isStateInstanceOf(MultilegProposalState::class.java)) {
            // Builds a single-click listener and invokes it at once with a null view, so the
            // multileg launch goes through SingleClickListener's onClick handling. The intent
            // carries the request id, proposal UUID and id, currency, the raw expiry, the
            // timer-adjusted seconds from getTimeToExpirySeconds and the "proposal" source.
            object : SingleClickListener() {
                override fun onSingleClick(view: View?) {
                    val requestId = state.payload.proposalResponse.requestId
                    val currentProposal = state.payload.selectedProposalContainer
                    val currency: String? = via.rider.infra.utils.ObjectUtils.resolveOrNull { currentProposal.currency }
                    val proposalId: Long? = via.rider.infra.utils.ObjectUtils.resolveOrNull { currentProposal.proposal.proposalId }
                    val timeToExpirySeconds = getTimeToExpirySeconds(currentProposal)
                    val intent = MultilegRouteActivity.createIntent(getApplication(),
                            currentProposal.proposal.proposalUUID, null, currency, proposalId,
                            currentProposal.proposal.timeToExpiry, timeToExpirySeconds, null, requestId, "proposal")
                    postAction(UiAction("start_activity", IntentViewActionPayload(intent, 16)))
                }
            }.onClick(null)
        } else if (isStateInstanceOf(BusStationDialogState::class.java)) {
            showBusStationDialog()
        } else if (newState is ForceUpdateGoToStoreState) {
            // Posts the store action first, then dispatches GoToStoreEvent to move the state
            // machine on.
            postAction(UiAction<Any>("go_to_store"))
            dispatchEvent(GoToStoreEvent::class.java)
        } else if (isStateInstanceOf(ShowTermsAndConditionsState::class.java)) {
            // The selected proposal is the payload for the terms dialog.
            val selectedProposalContainer = (newState.payload as ProposalStatePayload).selectedProposalContainer
            postAction(UiAction("show_terms_and_conditions_announcement_action", selectedProposalContainer))
        } else if (isStateInstanceOf(TermsAndConditionsAcceptedState::class.java)) {
            sendAcceptTermsAndConditionsAppEventRequest(newState as ProposalState<*>)
        } else if (isStateInstanceOf(TermsAndConditionsRejectedState::class.java)) {
            // A rejected terms dialog never confirms the ride. acceptProposal(false) only reroutes
            // an expired proposal to the expiry flow.
            acceptProposal(false)
        } else if (isStateInstanceOf(ProposalsListState::class.java) && (isPreviousStateInstanceOf(MultilegProposalState::class.java)
                        || isPreviousStateInstanceOf(PrescheduleTimeslotsState::class.java)
                        || isPreviousStateInstanceOf(RequestingTimeslotsState::class.java)
                        || isPreviousStateInstanceOf(RequestingPaymentNonceState::class.java)
                        || isPreviousStateInstanceOf(ProposalExpenseCodeState::class.java)
                        || isPreviousStateInstanceOf(ConfirmCancelProposalState::class.java))) {
            // Coming back to the on-demand list from one of the listed side flows re-checks
            // expiry, since time may have run out while the rider was elsewhere.
            if (state.payload.isProposalExpired) {
                stateMachine().dispatch(Event.Builder(OnProposalExpiredEvent::class.java)
                        .setPayload(state.payload.selectedProposalContainer))
            }
        } else if (isStateInstanceOf(AcceptProposalVoucherCodeErrorState::class.java)) {
            // ProposalVoucherErrorShownEvent is posted even when there is no API error to show.
            // Unlike the voucher dialog above, the promo and billing buttons here only open their
            // screen, and only dismissing the dialog resets the state.
            appConfig.post(ProposalVoucherErrorShownEvent())
            if (state.payload.apiError != null) {
                val builder = DismissibleAnnouncementDialogData.builder()
                builder.announcement((state.payload.apiError as VoucherCodeError).announcement)
                builder.buttonActionListener(object : AnnouncementButtonActionListener {
                    override fun onAction(action: AnnouncementButtonAction) {
                        if (AnnouncementButtonAction.OPEN_PROMO == action) {
                            postAction(UiAction("start_activity", IntentViewActionPayload(
                                    Intent(getApplication(), PromoCodesActivity::class.java), 7)))
                        } else if (AnnouncementButtonAction.OPEN_BILLING == action) {
                            postAction(UiAction("start_activity", IntentViewActionPayload(
                                    Intent(getApplication(), EditCreditCardActivity::class.java), 4)))
                        }
                    }
                })
                builder.dismissListener(DialogInterface.OnDismissListener {
                    dispatchEvent(ProposalResetToFirstIdleStateErrorEvent::class.java)
                })
                postAction(UiAction("show_announcement_dialog_action", builder.build()))
            }
        } else if (isStateInstanceOf(AcceptProposalCreditCardInvalidErrorState::class.java)) {
            val apiError = (newState as AcceptProposalCreditCardInvalidErrorState).payload.apiError
            val proposalId = state.payload?.selectedProposalContainer?.proposal?.proposalId
            // An invalid card on accept reuses the skip-billing announcement, but with the
            // dismiss-capable action map.
            postAction(UiAction("show_skip_billing_announcement_action", ErrorResult(apiError, SkipBillingActionMapWithDismiss(), proposalId)))
        } else if (isStateInstanceOf(AcceptProposalPaymentMethodNotSupportedErrorState::class.java)) {
            // The positive and negative buttons dispatch their own announcement events with the
            // API error as payload, while dismissing resets to the first idle state.
            val apiError = (newState as AcceptProposalPaymentMethodNotSupportedErrorState).payload.apiError as APIError
            val positiveCallback = ActionCallback<Any> {
                dispatchEventWithPayload(AcceptProposalPaymentMethodNotSupportedErrorAnnouncementPositiveBtnEvent::class.java, apiError)
            }
            val negativeCallback = ActionCallback<Any> {
                dispatchEventWithPayload(AcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtnEvent::class.java, apiError)
            }
            val dismissCallback = ActionCallback<Any> {
                dispatchEvent(ProposalResetToFirstIdleStateErrorEvent::class.java)
            }
            postAction(UiAction("dialog_from_announcement_utils_action", AnnouncementViewActionPayload(apiError,
                    positiveCallback, negativeCallback, dismissCallback, AccessFromScreenEnum.Proposal)))
        } else if (isStateInstanceOf(AcceptProposalRiderMissingCPFErrorState::class.java)) {
            val apiError = (newState as? AcceptProposalRiderMissingCPFErrorState)?.payload?.apiError as? APIError
            // The announcement dialog is used only when the error carries an announcement. Its
            // negative button and its dismissal both reset to the first idle state.
            if (apiError != null && apiError.announcement != null) {
                val positiveCallback = ActionCallback<Any> {
                    dispatchEventWithPayload(AcceptProposalRiderMissingCPFErrorPositiveBtnEvent::class.java, apiError)
                }
                val negativeCallback = ActionCallback<Any> {
                    dispatchEvent(ProposalResetToFirstIdleStateErrorEvent::class.java)
                }
                val dismissCallback = ActionCallback<Any> {
                    dispatchEvent(ProposalResetToFirstIdleStateErrorEvent::class.java)
                }
                postAction(UiAction("dialog_from_announcement_utils_action", AnnouncementViewActionPayload(apiError,
                        positiveCallback, negativeCallback, dismissCallback, AccessFromScreenEnum.Proposal)))
            } else {
                // Without an announcement, a cancelable generic server-error dialog is shown
                // instead; its OK button resets to the first idle state.
                val builder = ErrorDialogData.builder()
                builder.cancelable(true)
                builder.message(ViaRiderApplication.getInstance().localizedResources.getString(R.string.error_server))
                builder.positiveButtonText(ViaRiderApplication.getInstance().localizedResources.getString(R.string.ok))
                builder.positiveButtonListener(DialogInterface.OnClickListener { _, _ ->
                    dispatchEvent(ProposalResetToFirstIdleStateErrorEvent::class.java)
                })
                postAction(UiAction("show_api_error_action", builder.build()))
            }
        } else if (isStateInstanceOf(RequestingWebVerificationDetailsProposalState::class.java)) {
            // Without a webViewState in the CPF verification payload, the flow resets immediately
            // and no request is sent.
            val webViewState = ((newState as? RequestingWebVerificationDetailsProposalState)?.payload
                    as ProposalCpfVerificationStatePayload?)?.webViewState
            if (webViewState != null) {
                // The request error becomes AcceptProposalErrorEvent. Any response first resets
                // the state to the first idle state and then either opens the verification web
                // view or shows a server-error dialog.
                WebVerificationRequest(clientInfo, webViewState.env, cityId, webViewState.stage,
                        LocaleUtils.getLocale(getApplication()), null, ErrorListener { error ->
                    dispatchEventWithPayload(AcceptProposalErrorEvent::class.java, error)
                }, ResponseListener<WebVerificationResponse> { response ->
                    dispatchEvent(ProposalResetToFirstIdleStateErrorEvent::class.java)
                    // The web view opens only when both the URL to load and the success redirect
                    // URL are non-empty. If either is missing, the generic error dialog is shown
                    // instead.
                    if (!TextUtils.isEmpty(response.url) && !TextUtils.isEmpty(response.successRedirectUrl)) {
                        val intent = Intent(getApplication(), WebVerificationActivity::class.java)
                        intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", response.url)
                        intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", response.title)
                        intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_WEBVIEW_TYPE", response.webViewType)
                        intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_REDIRECT_URL",
                                response.successRedirectUrl)
                        // Phone details may be null anywhere along the account chain, and the
                        // extra is added even then.
                        val phoneDetails = repositoriesContainer.accountResponseRepository.accountResponse
                                ?.riderAccount?.riderProfile?.contact?.phoneDetails
                        intent.putExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_DETAILS", phoneDetails)
                        intent.putExtra("via.rider.activities.WebVerificationActivity.EXTRA_BROADCAST_RESULTS", true)
                        intent.putStringArrayListExtra("via.rider.activities.BaseWebViewActivity.EXTRA_JAVASCRIPT_ALLOWED_DOMAINS",
                                response.javaScriptAllowedDomains)
                        intent.putExtra("via.rider.activities.WebVerificationActivity.EXTRA_MPARTICLE_SCREEN_SOURCE",
                                "booking")
                        intent.putExtra("via.rider.activities.WebVerificationActivity.EXTRA_MPARTICLE_ACCESS_FROM",
                                AccessFromScreenEnum.Proposal.value)
                        postAction(UiAction("start_activity", IntentViewActionPayload(intent, 50)))
                    } else {
                        val builder = ErrorDialogData.builder()
                        builder.message(ViaRiderApplication.getInstance().localizedResources.getString(R.string.error_server))
                        postAction(UiAction("show_api_error_action", builder.build()))
                    }
                }).send()
            } else {
                dispatchEvent(ProposalResetToFirstIdleStateErrorEvent::class.java)
            }
        }
    }

    /**
     * Shown in both list states and during prescheduled acceptance, but hidden during immediate
     * preschedule acceptance.
     */
    val proposalsListVisibility: Int
        get() {
            val visibleStates: List<Class<*>> = listOf(PrescheduleProposalsListState::class.java,
                    RequestingAcceptPrescheduleProposalState::class.java,
                    ProposalsListState::class.java)
            val invisibleStates: MutableList<Class<*>> = ArrayList()
            invisibleStates.add(RequestingImmediateAcceptPrescheduleProposalState::class.java)
            return ifStateOfAnyAndIsNotReturnOrElse(visibleStates, invisibleStates, { View.VISIBLE }, View.GONE)
        }

    // Hidden while the proposal has no time left and the zoom timer has not started
    val proposalsProgressContainerVisibility: Int
        get() = ifStateReturnOrElse(ProposalState::class.java, { castState: ProposalState<*> ->
            val visibility = castState.proposalsProgressContainerVisibility
            // Example: a selected proposal whose expiry is 0.0, with state visibility VISIBLE and
            // a zoom start of 0, gives INVISIBLE. Any positive zoom start keeps it VISIBLE. A
            // missing selected proposal resolves to 0.0 and counts as no time left.
            if (ObjectUtils.resolveOrElse({ castState.payload.selectedProposalContainer.proposal.timeToExpiry }, 0.0) <= 0
                    && visibility == View.VISIBLE && getZoomTimerStart() <= 0L) {
                View.INVISIBLE
            } else {
                visibility
            }
        }, View.INVISIBLE)

    /**
     * The callback re-checks the state when it fires. If the machine has moved into a preschedule
     * state by then, the finished event is not dispatched.
     */
    fun startZoomTimer() {
        val zoomTimerFinished = Runnable {
            if (state !is PrescheduleState) {
                stateMachine().dispatch(Event.Builder(ProposalZoomTimerFinishedEvent::class.java))
            }
        }
        // The delay is the response's zoom time in seconds times 1000, so 8 seconds becomes 8000
        // ms. A missing response gives a delay of 0.
        val delayMillis: Long = ObjectUtils.resolveOrElse({
            state.payload.proposalResponse.zoomTimeInSeconds * 1000L
        }, 0L)
        ActivityUtil.scheduleOnMainThread(zoomTimerFinished, delayMillis)
    }

    val proposalsProgressVisibility: Int
        get() = ifStateReturnOrElse(ProposalState::class.java, { castState: ProposalState<*> ->
            val visibility = castState.proposalsProgressVisibility
            // Same rule as the progress container: with no time left, a VISIBLE state and no zoom
            // start, the result is INVISIBLE. For example, expiry 0.0, VISIBLE and start 0 give
            // INVISIBLE.
            if (ObjectUtils.resolveOrElse({ castState.payload.selectedProposalContainer.proposal.timeToExpiry }, 0.0) <= 0
                    && visibility == View.VISIBLE && getZoomTimerStart() <= 0L) {
                View.INVISIBLE
            } else {
                visibility
            }
        }, View.INVISIBLE)

    /**
     * Only the multileg request code is listed, which is the one code handleActivityResult acts
     * on.
     */
    override fun getRequestCodes(): List<Int> {
        return Arrays.asList(RiderConsts.MULTI_LEG_REQUEST_CODE)
    }

    val combinedLayoutVisibility: Int
        get() {
            var visibility = View.VISIBLE
            // Stays VISIBLE when an expired proposal was reached from the on-demand list. In every
            // other case visibility follows the listed states, excluding immediate preschedule
            // acceptance.
            if (!stateMachine().isStateInstanceOf(ProposalExpiredState::class.java)
                    || !stateMachine().isPreviousStateInstanceOf(ProposalsListState::class.java)) {
                val visibleStates: List<Class<*>> = listOf(ProposalsListState::class.java,
                        RequestingAcceptPrescheduleProposalState::class.java,
                        RequestingProposalPricingBreakdownResponseState::class.java,
                        PrescheduleProposalsListState::class.java,
                        RequestingWebVerificationDetailsProposalState::class.java)
                val invisibleStates: MutableList<Class<*>> = ArrayList()
                invisibleStates.add(RequestingImmediateAcceptPrescheduleProposalState::class.java)
                visibility = ifStateOfAnyAndIsNotReturnOrElse(visibleStates, invisibleStates, { View.VISIBLE }, View.GONE)
            }
            return visibility
        }

    // The saved expense code is offered only for the same origin and destination
    val recentExpenseCode: RecentExpenseCode?
        get() = ifStateReturnOrElse(ProposalExpenseCodeState::class.java, { expenseCodeState: ProposalExpenseCodeState? ->
            val recentExpenseCode = repositoriesContainer.recentExpenseCodeRepository.recentExpenseCode
            val originLatLng = expenseCodeState?.payload?.originLatLng
            val destinationLatLng = expenseCodeState?.payload?.destinationLatLng
            // The coordinates are compared as exact doubles. A saved code for 40.7128, -74.006 is
            // offered only when the current origin has exactly those values, and the same holds
            // for the destination. Any missing point or mismatch returns null.
            if (recentExpenseCode == null || recentExpenseCode.originLocation == null
                    || recentExpenseCode.destinationLocation == null || originLatLng == null
                    || destinationLatLng == null
                    || recentExpenseCode.originLocation.latitude != originLatLng.lat
                    || recentExpenseCode.originLocation.longitude != originLatLng.lng
                    || recentExpenseCode.destinationLocation.latitude != destinationLatLng.lat
                    || recentExpenseCode.destinationLocation.longitude != destinationLatLng.lng) {
                null
            } else {
                recentExpenseCode
            }
        }, null)

    /**
     * In a listed state the button shows when prescheduling is allowed and canEditRide is false.
     * In the bottom-sheet error state it always shows, and otherwise it is GONE.
     */
    val prescheduleButtonVisibility: Int
        get() = ifStateOfAnyAndIsNotReturnOrElse(
                listOf(
                        PrescheduleProposalsListState::class.java,
                        RequestingAcceptPrescheduleProposalState::class.java,
                        ProposalsListState::class.java,
                        RequestingWebVerificationDetailsProposalState::class.java),
                listOf(RequestingImmediateAcceptPrescheduleProposalState::class.java),
                { proposalState: ProposalState<*> ->
                    if (canPreschedule() && !canEditRide(proposalState)) View.VISIBLE else View.GONE
                },
                ifStateReturnOrElse(GetProposalShowBottomSheetErrorState::class.java, { View.VISIBLE }, View.GONE))

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Super runs first for every result. Codes other than the multileg code then return false,
        // so other handlers can act on them.
        super.handleActivityResult(requestCode, resultCode, data)
        if (requestCode != RiderConsts.MULTI_LEG_REQUEST_CODE) {
            return false
        }
        // The extras are checked in a fixed order and the first one set wins. A canceled result,
        // missing data or no recognized flag all dispatch OnMultiLegClosedEvent with false. The
        // method returns true whenever the code matched.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (data.getBooleanExtra("CLOSE_PROPOSALS", false)) {
                dispatchEventWithPayload(OnMultiLegCloseProposalEvent::class.java, true)
            } else if (data.getBooleanExtra("ACCEPT_PROPOSALS", false)) {
                dispatchEventWithPayload(OnMultiLegAcceptProposalEvent::class.java, true)
            } else if (data.getBooleanExtra("REQUEST_PROPOSALS_AGAIN", false)) {
                dispatchEventWithPayload(OnMultiLegRequestProposalEvent::class.java, true)
            } else if (data.getBooleanExtra("RESET_TO_DROPOFF", false)) {
                dispatchEventWithPayload(OnMultiLegResetToDestinationEvent::class.java, true)
            } else {
                dispatchEventWithPayload(OnMultiLegClosedEvent::class.java, false)
            }
        } else {
            dispatchEventWithPayload(OnMultiLegClosedEvent::class.java, false)
        }
        return true
    }

    /**
     * Only the two list states and the two pricing-breakdown states expose a selection; every
     * other state returns null.
     */
    fun selectedProposal(): RideProposalContainer? {
        return ifStateOfAnyReturnOrElse(
                listOf(
                        RequestingProposalPricingBreakdownResponseState::class.java,
                        ProposalsListState::class.java,
                        PrescheduleProposalsListState::class.java,
                        ProposalPricingBreakdownState::class.java),
                { it.payload.selectedProposalContainer },
                null)
    }

    /**
     * Follows isScheduleButtonEnabled, so the set-time button looks fully enabled only in the
     * timeslots state.
     */
    val setTimeButtonAlpha: Float
        get() = if (isScheduleButtonEnabled) {
            RiderConsts.MAX_ALPHA_VALUE
        } else {
            RiderConsts.DISABLED_BUTTON_ALPHA
        }

    val prescheduleEditVisibility: Int
        get() = if (optionalSpinnerVisibility == View.VISIBLE && state is PrescheduleState) {
            View.VISIBLE
        } else {
            View.GONE
        }

    val optionalSpinnerVisibility: Int
        get() = ifInterfaceReturnOrElse(OptionalSpinnerStateInterface::class.java, { View.VISIBLE }, View.GONE)

    val multilegVisibility: Int
        get() = View.GONE

    val breakdownVisibility: Int
        get() = ifStateReturnOrElse(ProposalPricingBreakdownState::class.java, PricingBreakdownZeroMapper, View.GONE)

    val immediatePrebookingShadowVisibility: Int
        get() = ifStateReturnOrElse(RequestingImmediateAcceptPrescheduleProposalState::class.java, ImmediateAcceptZeroMapper, View.GONE)

    val trackingHeaderVisibility: Int
        get() = ifStateReturnOrElse(ProposalState::class.java, HelpSupportVisibilityMapper, View.GONE)

    /**
     * Outside ProposalState the confirm button is disabled.
     */
    val isConfirmButtonEnabled: Boolean
        get() = ifStateReturnOrElse(ProposalState::class.java, HasSelectedProposalMapper, false)

    val spinnerVisibility: Int
        get() = ifStateReturnOrElse(ProposalState::class.java, SpinnerVisibilityMapper, View.GONE)

    /**
     * The fallback here is VISIBLE, not GONE, so the spinner shows in every state except the
     * bottom-sheet error, where the mapper decides.
     */
    val spinnerState: Int
        get() = ifStateReturnOrElse(GetProposalShowBottomSheetErrorState::class.java, BottomSheetErrorSpinnerVisibilityMapper, View.VISIBLE)

    companion object {
        // A single logger on the companion object, shared by all instances.
        private val logger = ViaLogger.getLogger(ProposalViewModel::class.java)

        // Builds the charge from the proposal's integer ride cost and its currency. This is what
        // onStateChanged hands to the payment-verification screen in the nonce-requesting state.
        fun createPaymentRequest(rideProposalContainer: RideProposalContainer): PaymentRequest {
            val rideCost: Int = rideProposalContainer.proposal.rideInfo.rideCost
            return PaymentRequest(rideCost, rideProposalContainer.currency, false, false)
        }

        /** Lets the proposal request listeners request proposals again on the view model. */
        @JvmStatic
        internal fun relayRequestProposals(viewModel: ProposalViewModel, whoAmI: WhoAmI?,
                                           requestingProposalState: RequestingProposalState<*>) {
            // Reaches the private requestProposals, so a repeat request follows the same path and
            // also dispatches ProposalRequestSentEvent.
            viewModel.requestProposals(whoAmI, requestingProposalState)
        }

        /** Lets the proposal request listeners dispatch an event on the view model. */
        @JvmStatic
        internal fun dispatchEventWithPayload(viewModel: ProposalViewModel, eventClass: Class<out Event<*>>, payload: Any?) {
            // Forwards to the instance's own dispatchEventWithPayload with the given event class
            // and payload.
            viewModel.dispatchEventWithPayload(eventClass, payload)
        }
    }
}
