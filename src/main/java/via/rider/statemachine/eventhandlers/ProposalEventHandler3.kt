package via.rider.statemachine.eventhandlers

import hall.georgia.R

import java.util.ArrayList
import java.util.Arrays

import via.rider.components.tracking.BookingFlowStepTrackerHolder
import via.rider.components.tracking.BookingFlowTrackingStep
import via.rider.components.tracking.PrescheduleStateRouter
import via.rider.frontend.entity.ride.ExpenseCodeType
import via.rider.frontend.entity.ride.RideProposal
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.model.AddressEntity
import via.rider.model.BookingFlowStepsLoaderMode
import via.rider.model.MarkerType
import via.rider.model.ProposalZoomType
import via.rider.repository.FeatureToggleRepository
import via.rider.statemachine.events.ClickApiErrorDialogButtonEvent
import via.rider.statemachine.events.activity.ClickActivityBackButtonEvent
import via.rider.statemachine.events.idle.DestinationIsReadyForProposalEvent
import via.rider.statemachine.events.proposal.ClickBusStationDialogButtonEvent
import via.rider.statemachine.events.proposal.ClickCancelProposalButtonEvent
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
import via.rider.statemachine.events.proposal.ClickProposalZoomButtonOriginDestinationEvent
import via.rider.statemachine.events.proposal.ClickProposalZoomButtonOriginPickupEvent
import via.rider.statemachine.events.proposal.ConfirmProposalEvent
import via.rider.statemachine.events.proposal.GetProposalResponseEvent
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
import via.rider.statemachine.events.proposal.PaymentNonceResponseEvent
import via.rider.statemachine.events.proposal.ProposalBackDialogConfirmationEvent
import via.rider.statemachine.events.proposal.ProposalPricingBreakdownResponseEvent
import via.rider.statemachine.events.proposal.ProposalRequestSentEvent
import via.rider.statemachine.events.proposal.ProposalResponseProcessedEvent
import via.rider.statemachine.events.proposal.ProposalZoomTimerFinishedEvent
import via.rider.statemachine.events.proposal.ShowProposalPricingBreakdownEvent
import via.rider.statemachine.events.proposal.TermsAndConditionsAcceptedEvent
import via.rider.statemachine.events.proposal.TermsAndConditionsRejectedEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalRiderMissingCPFErrorPositiveBtnEvent
import via.rider.statemachine.events.proposal.ondemand.OnDemandExtraPassengersResponseEvent
import via.rider.statemachine.events.proposal.preschedule.ClickPrescheduledProposalExpiredNegativeButtonEvent
import via.rider.statemachine.events.proposal.preschedule.ClickPrescheduledProposalExpiredPositiveButtonEvent
import via.rider.statemachine.events.proposal.preschedule.FlowTrackerPreviousStepEvent
import via.rider.statemachine.events.proposal.preschedule.OnPrescheduledProposalExpiredEvent
import via.rider.statemachine.events.toolbar.ChangePersonaErrorEvent
import via.rider.statemachine.events.toolbar.ChangePersonaRequestSent
import via.rider.statemachine.events.toolbar.PaymentMethodClickedEvent
import via.rider.statemachine.events.toolbar.PersonaChangeResponseEvent
import via.rider.statemachine.events.toolbar.ProfileSwitcherClickedEvent
import via.rider.statemachine.payload.CorePayload
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.payload.PrescheduleStatePayload
import via.rider.statemachine.payload.ProposalCpfVerificationStatePayload
import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.payload.PublicTransportTimeTableSelectionPayload
import via.rider.statemachine.payload.RequestingTimeslotsMethodsStatePayload
import via.rider.statemachine.payload.RequestingValidatePrescheduledRideStatePayload
import via.rider.statemachine.payload.StartPrescheduleFlowStatePayload
import via.rider.statemachine.states.ConfirmCancelProposalState
import via.rider.statemachine.states.accepted.AcceptedState
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.proposal.BusStationDialogState
import via.rider.statemachine.states.proposal.MultilegProposalState
import via.rider.statemachine.states.proposal.OnDemandExtraPassengersState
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
import via.rider.statemachine.states.proposal.error.GetProposalBottomSheetErrorState
import via.rider.statemachine.states.proposal.error.GetProposalErrorState
import via.rider.statemachine.states.proposal.error.GetProposalShowBottomSheetErrorState
import via.rider.statemachine.states.proposal.error.ProposalPricingBreakdownUnavailableErrorState
import via.rider.statemachine.states.proposal.preschedule.ConfirmCancelPrescheduledProposalState
import via.rider.statemachine.states.proposal.preschedule.IPrescheduleStepState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleRequestingPaymentNonceState
import via.rider.statemachine.states.proposal.preschedule.PrescheduledProposalExpiredState
import via.rider.statemachine.states.proposal.preschedule.RequestingProposalState
import via.rider.statemachine.states.proposal.preschedule.RequestingTimeslotsMethodsState
import via.rider.statemachine.states.proposal.preschedule.RequestingValidatePrescheduledRideState
import via.rider.statemachine.states.proposal.preschedule.StartPrescheduleFlowState
import via.rider.util.AnnouncementHandler
import via.rider.util.GeoUtils
import via.rider.util.RecentAddressTracker
import via.statemachine.Event
import via.statemachine.State
import via.statemachine.State.builder
import via.statemachine.StateEventPair
import via.statemachine.StateMachine
import via.statemachine.annotations.AutoEventHandler
import via.rider.infra.utils.ObjectUtils
import app.viewmodel.dialog.AlertDialogPayload

@AutoEventHandler(events = arrayOf(DestinationIsReadyForProposalEvent::class, ProposalRequestSentEvent::class, GetProposalResponseEvent::class, ProposalZoomTimerFinishedEvent::class, ClickConfirmProposalButtonEvent::class, ClickProposalZoomButtonOriginPickupEvent::class, ClickProposalZoomButtonOriginDestinationEvent::class, ProposalResponseProcessedEvent::class, ClickProposalTryAgainEvent::class, ClickActivityBackButtonEvent::class, ProposalBackDialogConfirmationEvent::class, ClickProposalAdapterItemEvent::class, ClickProposalAdapterPricingBreakdownEvent::class, ShowProposalPricingBreakdownEvent::class, OnProposalExpiredEvent::class, ClickProposalExpiredPositiveButtonEvent::class, ClickProposalExpiredNegativeButtonEvent::class, ClickCancelProposalButtonEvent::class, ClickConfirmCancelProposalPositiveButtonEvent::class, ClickConfirmCancelProposalNegativeButtonEvent::class, ProposalPricingBreakdownResponseEvent::class, ClickProposalPricingBreakdownBackBtnEvent::class, PaymentMethodClickedEvent::class, ProfileSwitcherClickedEvent::class, ChangePersonaRequestSent::class, ChangePersonaErrorEvent::class, PersonaChangeResponseEvent::class, PaymentNonceResponseEvent::class, ClickExpenseCodeDoneEvent::class, OnMultiLegClosedEvent::class, OnMultiLegCloseProposalEvent::class, OnMultiLegAcceptProposalEvent::class, OnMultiLegRequestProposalEvent::class, OnMultiLegResetToDestinationEvent::class, ClickBusStationDialogButtonEvent::class, ClickOnRequestProposalsAgainEvent::class, OnDemandExtraPassengersResponseEvent::class, ConfirmProposalEvent::class, TermsAndConditionsAcceptedEvent::class, TermsAndConditionsRejectedEvent::class, OnTermsAndConditionsProposalExpiredEvent::class, OnRequestingPaymentNonceProposalExpiredEvent::class, OnProposalExpenseCodeStateExpiredEvent::class, OnConfirmCancelProposalStateExpiredEvent::class, AcceptProposalRiderMissingCPFErrorPositiveBtnEvent::class, OnPrescheduledProposalExpiredEvent::class, ClickPrescheduledProposalExpiredPositiveButtonEvent::class, ClickPrescheduledProposalExpiredNegativeButtonEvent::class, OnMultiModalProposalExpiredEvent::class, FlowTrackerPreviousStepEvent::class))
/**
 * Helpers such as restorePreviousIdleState, buildState, buildEvent and repositoriesContainer are
 * used here without being defined in this class. They come from BaseIdleEventHandler or the
 * ProposalEventHandler interface. The companion functions are plain functions that take the state
 * machine as an argument, so other handlers can call them too.
 */
class ProposalEventHandler3(stateMachine: StateMachine)
    : BaseIdleEventHandler(stateMachine), ProposalEventHandler {

    // An expiry while the cancel-confirmation dialog is open only flags the payload as expired and
    // keeps the same state class. When the rider then answers no,
    // clickConfirmCancelProposalNegativeButton reads that flag and shows the expired dialog
    // instead of going back.
    override fun onConfirmCancelProposalStateExpired(state: State<*>, event: OnConfirmCancelProposalStateExpiredEvent): State<*> {
        return buildExpiredState(state)
    }

    // The event list is taken from ProposalEventRouter, which is given this handler. The result is
    // cast to the declared list type without a check.
    override fun getHandledEvents(): List<Class<out Event<*>>> {
        return ProposalEventRouter.getProposalEventClasses(this) as List<Class<out Event<*>>>
    }

    // Every incoming event goes through ProposalEventRouter with this handler, and the router
    // reaches the typed override methods below.
    override fun handleEvent(state: State<*>, event: Event<*>): State<*> {
        return ProposalEventRouter.routeProposalEvent(this, state, event)
    }


    // Second half of the zoom cycle that onProposalResponseProcessed starts. That handler frames
    // origin and destination and starts the zoom timer. When the timer fires, this keeps the
    // current state class, clears the timer flag so the timer is not started again, and asks for a
    // map move to the origin-to-pickup view.
    override fun onProposalZoomTimerFinished(state: State<*>, event: ProposalZoomTimerFinishedEvent): State<*> {
        return stateMachine.buildState(State.builder(state.javaClass).setPayload(resolveProposalPayload(state, stateMachine)
                .setStartZoomChangeTimer(false)
                .setPendingMapMove(true)
                .setProposalZoomType(ProposalZoomType.ORIGIN_PICKUP))
        )
    }

    // Declares the specific state and event pairs this handler takes. The back-button pairs line
    // up with the state checks in clickActivityBackButton. Confirm clicks are declared for both
    // the proposals list and the pricing-breakdown screen, so a proposal can be confirmed from
    // either one.
    override fun getHandledStateEventPairs(): List<StateEventPair> {
        return Arrays.asList(
                // payment
                StateEventPair(ProposalState::class.java, PaymentMethodClickedEvent::class.java),
                StateEventPair(ProposalState::class.java, ClickApiErrorDialogButtonEvent::class.java),
                StateEventPair(ProposalState::class.java, ProfileSwitcherClickedEvent::class.java),
                StateEventPair(ProposalState::class.java, ChangePersonaRequestSent::class.java),
                StateEventPair(ProposalState::class.java, ChangePersonaErrorEvent::class.java),
                StateEventPair(ProposalState::class.java, PersonaChangeResponseEvent::class.java),


                // back button handling
                StateEventPair(ProposalExpenseCodeState::class.java, ClickActivityBackButtonEvent::class.java),
                StateEventPair(GetProposalBottomSheetErrorState::class.java, ClickActivityBackButtonEvent::class.java),
                StateEventPair(GetProposalErrorState::class.java, ClickActivityBackButtonEvent::class.java),
                StateEventPair(ProposalsListState::class.java, ClickActivityBackButtonEvent::class.java),
                StateEventPair(ProposalPricingBreakdownState::class.java, ClickActivityBackButtonEvent::class.java),
                StateEventPair(RequestingProposalState::class.java, ClickActivityBackButtonEvent::class.java),

                StateEventPair(ProposalState::class.java, ClickConfirmCancelProposalPositiveButtonEvent::class.java),
                StateEventPair(ProposalState::class.java, ClickConfirmCancelProposalNegativeButtonEvent::class.java),

                // regular confirm button click
                StateEventPair(ProposalsListState::class.java, ClickConfirmProposalButtonEvent::class.java),
                StateEventPair(ProposalPricingBreakdownState::class.java, ClickConfirmProposalButtonEvent::class.java),

                // on demand extra pass
                StateEventPair(OnDemandExtraPassengersState::class.java, ClickActivityBackButtonEvent::class.java),

                StateEventPair(GetProposalShowBottomSheetErrorState::class.java, ClickActivityBackButtonEvent::class.java))
    }


    // An expiry on the terms screen only flags the payload and keeps the current state class. See
    // buildExpiredState.
    override fun onTermsAndConditionsProposalExpired(state: State<*>, event: OnTermsAndConditionsProposalExpiredEvent): State<*> {
        return buildExpiredState(state)
    }

    // During the payment nonce request an expiry only flags the payload; no dialog is attached on
    // this path.
    override fun onRequestingPaymentNonceProposalExpired(state: State<*>, event: OnRequestingPaymentNonceProposalExpiredEvent): State<*> {
        return buildExpiredState(state)
    }

    // Accepting a multi-leg proposal goes straight to the payment nonce request. It skips the
    // expense-code and terms checks that clickConfirmProposalButton applies to single proposals.
    override fun onMultiLegAcceptProposal(state: State<*>, event: OnMultiLegAcceptProposalEvent): State<*> {
        return stateMachine.buildState(State.builder(RequestingPaymentNonceState::class.java).setPayload(resolveProposalPayload(state, stateMachine)))
    }

    // An expiry on the expense-code screen is only flagged. restoreHistoryState copies the flag
    // onto the list state when the rider goes back.
    override fun onProposalExpenseCodeStateExpired(state: State<*>, event: OnProposalExpenseCodeStateExpiredEvent): State<*> {
        return buildExpiredState(state)
    }

    // Carries the resolved payload unchanged into TermsAndConditionsAcceptedState. Whatever
    // follows is decided by that state, not here.
    override fun onTermsAndConditionsAccepted(state: State<*>, event: TermsAndConditionsAcceptedEvent): State<*> {
        return stateMachine.buildState(State.builder(TermsAndConditionsAcceptedState::class.java)
                .setPayload(resolveProposalPayload(state, stateMachine)))
    }

    // The rejection path mirrors acceptance and only switches the target state class.
    override fun onTermsAndConditionsRejected(state: State<*>, event: TermsAndConditionsRejectedEvent): State<*> {
        return stateMachine.buildState(State.builder(TermsAndConditionsRejectedState::class.java)
                .setPayload(resolveProposalPayload(state, stateMachine)))
    }







    // If the current payload is already a PrescheduleStatePayload it is reused, so its preschedule
    // data is kept. Otherwise a new one is wrapped around the resolved proposal payload. A
    // non-cancelable yes/no dialog with the expired message is then set on its core payload. The
    // answers come back as the ClickPrescheduledProposalExpired button events handled below.
    override fun onPrescheduledProposalExpired(state: State<*>, event: OnPrescheduledProposalExpiredEvent): State<*> {
        val payload: PrescheduleStatePayload =
                if (state.payload is PrescheduleStatePayload) state.payload as PrescheduleStatePayload else PrescheduleStatePayload(resolveProposalPayload(state, stateMachine))
        val corePayload: CorePayload = payload.corePayload
        corePayload.alertDialogPayload = AlertDialogPayload.Builder()
                .setMessage(R.string.proposal_expired)
                .setPositiveButton(R.string.yes)
                .setNegativeButton(R.string.no)
                .setCancelable(false).build()
        return stateMachine.buildState(State.builder(PrescheduledProposalExpiredState::class.java).setPayload(payload))
    }

    override fun onProposalExpired(state: State<*>, event: OnProposalExpiredEvent): State<*> {
        val payload = resolveProposalPayload(state, stateMachine)
        // In PrescheduleRequestingPaymentNonceState and RequestingPaymentNonceState the machine
        // still moves to ProposalExpiredState, but no alert dialog is set here. Every other state
        // gets the non-cancelable yes/no expired dialog on its core payload.
        if (state !is PrescheduleRequestingPaymentNonceState && state !is RequestingPaymentNonceState) {
            payload.corePayload.alertDialogPayload = AlertDialogPayload.Builder()
                    .setMessage(R.string.proposal_expired)
                    .setPositiveButton(R.string.yes)
                    .setNegativeButton(R.string.no)
                    .setCancelable(false).build()
        }

        return stateMachine.buildState(builder(ProposalExpiredState::class.java).setPayload(payload))
    }


    // Yes on the expired dialog requests fresh proposals with the rebook flag set to true.
    // resolveProposalPayload clears that flag for proposal states, so the setter must be chained
    // after it, as it is here.
    override fun clickProposalExpiredPositiveButton(state: State<*>, event: ClickProposalExpiredPositiveButtonEvent): State<*> {
        return stateMachine.buildState(builder(RequestingProposalState::class.java).setPayload(resolveProposalPayload(state, stateMachine).setIsRebook(true)))
    }


    // No on the expired dialog drops the proposal flow and returns to the previous idle state.
    override fun clickProposalExpiredNegativeButton(state: State<*>, event: ClickProposalExpiredNegativeButtonEvent): State<*> {
        return restorePreviousIdleState(state)
    }

    override fun clickProposalZoomButtonOriginPickup(state: State<*>, event: ClickProposalZoomButtonOriginPickupEvent): State<*> {
        // This is an exact-class match, so only these three classes get ORIGIN_DESTINATION. For
        // example, pressing the pickup zoom button while still in RequestingProposalState frames
        // origin and destination, while the same button in ProposalsListState frames origin and
        // pickup. The event's map paddings are applied either way.
        val proposalZoomType = if (ObjectUtils.isExactInstanceOfAny(state, RequestingProposalState::class.java,
                        ProcessingProposalResponseState::class.java, GetProposalBottomSheetErrorState::class.java))
            ProposalZoomType.ORIGIN_DESTINATION
        else
            ProposalZoomType.ORIGIN_PICKUP
        return stateMachine.buildState(builder(state.javaClass)
                .setPayload(resolveProposalPayload(state, stateMachine)
                        .setMapPaddings(event.payload)
                        .setPendingMapMove(true)
                        .setProposalZoomType(proposalZoomType)))
    }

    // The checks run in order and the first match wins. The expense-code screen goes back through
    // history and the show-bottom-sheet error goes idle. States with requests in flight cancel
    // them first. List-type states and preschedule steps open a cancel confirmation dialog.
    // Otherwise a tracked booking flow steps back.
    override fun clickCancelProposalButton(state: State<*>, event: ClickCancelProposalButtonEvent): State<*> {
        if (state is ProposalExpenseCodeState) {
            // Same as back on this screen: the first press closes an open keyboard, and the next
            // returns to the proposals list.
            return restoreHistoryState(state)
        }
        if (state is GetProposalShowBottomSheetErrorState) {
            return restorePreviousIdleState(state)
        }

        if (state is RequestingProposalState || state is GetProposalErrorState || state is OnDemandExtraPassengersState) {
            // Outstanding proposal requests are cancelled before going idle.
            // GetProposalShowBottomSheetErrorState, handled above, goes idle without this call.
            repositoriesContainer.proposalsRepository.cancelAllProposalRelatedRequests()
            return restorePreviousIdleState(state)
        }

        // ConfirmCancelProposalState is included, so pressing cancel while its own dialog is
        // showing rebuilds the same state with a fresh cancel dialog. The dialog's answers come
        // back as the ClickConfirmCancelProposal button events.
        if (state is ProposalsListState || state is ProposalPricingBreakdownState || state is ConfirmCancelProposalState) {
            val payload = resolveProposalPayload(state, stateMachine)
            payload.corePayload.alertDialogPayload = buildCancelledAlertPayload()
            return stateMachine.buildState(builder(ConfirmCancelProposalState::class.java)
                    .setPayload(payload))
        }

        // Preschedule step states use ConfirmCancelPrescheduledProposalState with the same cancel
        // dialog instead of the on-demand confirmation state.
        if (state is IPrescheduleStepState<*>) {
            val payload = resolveProposalPayload(state, stateMachine)
            payload.corePayload.alertDialogPayload = buildCancelledAlertPayload()
            return stateMachine.buildState(builder(ConfirmCancelPrescheduledProposalState::class.java)
                    .setPayload(payload))
        }

        // inside a tracked booking flow, step back instead of staying put
        if (BookingFlowStepTrackerHolder.getInstance().getCurrentStep() != null) {
            // Same router that onFlowTrackerPreviousStep uses; it is given the repositories and
            // the machine to pick the previous step or a cancel.
            return PrescheduleStateRouter.getNextCancelOrStepState(state, repositoriesContainer, stateMachine)
        }
        // With no match and no current tracked step, the event leaves the state unchanged.
        return state
    }

    // The bus-station dialog has one outcome here: returning to the previous idle state.
    override fun clickBusStationDialogButton(state: State<*>, event: ClickBusStationDialogButtonEvent): State<*> {
        return restorePreviousIdleState(state)
    }

    // ConfirmProposalEvent skips the multi-leg, expense-code and terms checks of
    // clickConfirmProposalButton and requests a payment nonce with the resolved payload as it is.
    override fun confirmProposal(state: State<*>, event: ConfirmProposalEvent): State<*> {
        return stateMachine.buildState(builder(RequestingPaymentNonceState::class.java).setPayload(resolveProposalPayload(state, stateMachine)))
    }

    override fun clickPrescheduledProposalExpiredNegativeButton(state: State<*>, event: ClickPrescheduledProposalExpiredNegativeButtonEvent): State<*> {
        return restorePreviousIdleState(state)
    }

    // The CPF error's positive button starts web verification. The proposal payload is wrapped in
    // a ProposalCpfVerificationStatePayload that is given the web view state carried by the
    // event's announcement.
    override fun acceptProposalRiderMissingCpfErrorPositiveButton(state: State<*>, event: AcceptProposalRiderMissingCPFErrorPositiveBtnEvent): State<*> {
        val statePayload = resolveProposalPayload(state, stateMachine)
        val cpfVerificationStatePayload = ProposalCpfVerificationStatePayload(statePayload)
        cpfVerificationStatePayload.setWebVerificationState(event.payload.announcement.webViewState)
        return buildState(RequestingWebVerificationDetailsProposalState::class.java, cpfVerificationStatePayload)
    }

    // Mirrors clickCancelProposalButton with some differences. GetProposalBottomSheetErrorState
    // goes idle without cancelling requests. RequestingOnDemandExtraPassengersState and
    // GetProposalShowBottomSheetErrorState do cancel requests. Preschedule steps and tracked
    // booking steps are not handled here.
    override fun clickActivityBackButton(state: State<*>, event: ClickActivityBackButtonEvent): State<*> {
        if (state is ProposalExpenseCodeState) {
            return restoreHistoryState(state)
        }
        if (state is GetProposalBottomSheetErrorState) {
            return restorePreviousIdleState(state)
        }

        if (state is RequestingProposalState || state is GetProposalErrorState || state is OnDemandExtraPassengersState || state is RequestingOnDemandExtraPassengersState || state is GetProposalShowBottomSheetErrorState) {
            repositoriesContainer.proposalsRepository.cancelAllProposalRelatedRequests()
            return restorePreviousIdleState(state)
        }

        // The proposals list and the pricing breakdown ask for confirmation with the shared cancel
        // dialog instead of leaving at once.
        if (ObjectUtils.isInstanceOfAny(state, ProposalsListState::class.java, ProposalPricingBreakdownState::class.java, RequestingProposalState::class.java)) {
            val payload = resolveProposalPayload(state, stateMachine)
            val corePayload = payload.corePayload
            corePayload.alertDialogPayload = buildCancelledAlertPayload()

            return stateMachine.buildState(builder(ConfirmCancelProposalState::class.java)
                    .setPayload(payload))
        }

        // Any other state ignores the back press and stays as it is.
        return state
    }

    // Picks the placeholder shown while the next booking-flow step loads. It prefers the tracker's
    // next selected step, falls back to its next step in the list, and maps the step name. For
    // example, a target named SCHEDULE gives SCHEDULE_SKELETON, while PROPOSALS, null or any other
    // name gives PROPOSAL_SPINNER. It reads the tracker, so the steps must be set before it is
    // called.
    private fun resolveLoaderMode(): BookingFlowStepsLoaderMode {
        val tracker = BookingFlowStepTrackerHolder.getInstance()
        val target = tracker.getNextSelectedStep() ?: tracker.getNextListStep()
        return when (target) {
            BookingFlowTrackingStep.DETAILS.name -> BookingFlowStepsLoaderMode.DETAILS_SKELETON
            BookingFlowTrackingStep.EXTRA_PASSENGERS.name -> BookingFlowStepsLoaderMode.EXTRA_PASSENGERS_SKELETON
            BookingFlowTrackingStep.SCHEDULE.name -> BookingFlowStepsLoaderMode.SCHEDULE_SKELETON
            BookingFlowTrackingStep.LOADER.name -> BookingFlowStepsLoaderMode.LOADER_SKELETON
            else -> BookingFlowStepsLoaderMode.PROPOSAL_SPINNER
        }
    }

    // Toolbar persona and payment events are handed to a new PaymentViewEventHandler, built from
    // the machine, the current state and the resolved payload. That handler returns the next
    // state.
    override fun onChangePersonaRequestSent(state: State<*>, event: ChangePersonaRequestSent): State<*> {
        return PaymentViewEventHandler(stateMachine, state, resolveProposalPayload(state, stateMachine)).onChangePersonaRequestSent(event)
    }

    // Persona change responses take the same delegation path as the request above.
    override fun onPersonaChangeResponse(state: State<*>, event: PersonaChangeResponseEvent): State<*> {
        return PaymentViewEventHandler(stateMachine, state, resolveProposalPayload(state, stateMachine)).onPersonaChangeResponse(event)
    }

    // Once the request is sent the machine enters RequestingProposalState, with a pending map move
    // framing origin and destination while it waits.
    override fun onProposalRequestSent(state: State<*>, event: ProposalRequestSentEvent): State<*> {
        return stateMachine.buildState(builder(RequestingProposalState::class.java)
                .setPayload(resolveProposalPayload(state, stateMachine)
                        .setPendingMapMove(true)
                        .setProposalZoomType(ProposalZoomType.ORIGIN_DESTINATION)))
    }

    // Yes on the prescheduled expiry dialog reuses the try-again path with an event built here
    // without a payload argument. Whether that path overrides the passenger count depends on what
    // buildEvent puts in the payload.
    override fun clickPrescheduledProposalExpiredPositiveButton(state: State<*>, event: ClickPrescheduledProposalExpiredPositiveButtonEvent): State<*> {
        return clickProposalTryAgain(state, buildEvent(ClickProposalTryAgainEvent::class.java))
    }

    // Steps the tracked booking flow back through the same router that a cancel uses when a
    // tracked step is current.
    override fun onFlowTrackerPreviousStep(state: State<*>, event: FlowTrackerPreviousStepEvent?): State<*> {
        return PrescheduleStateRouter.getNextCancelOrStepState(state, repositoriesContainer, stateMachine)
    }

    // Persona change errors are delegated the same way as the other toolbar events.
    override fun onChangePersonaError(state: State<*>, event: ChangePersonaErrorEvent): State<*> {
        return PaymentViewEventHandler(stateMachine, state, resolveProposalPayload(state, stateMachine)).onChangePersonaError(event)
    }





    // The extra-passenger response only moves the machine to OnDemandExtraPassengersState. The
    // event's payload is not read here.
    override fun onDemandExtraPassengersResponse(state: State<*>, event: OnDemandExtraPassengersResponseEvent): State<*> {
        val statePayload = resolveProposalPayload(state, stateMachine)
        return stateMachine.buildState(builder(OnDemandExtraPassengersState::class.java).setPayload(statePayload))
    }

    // Payment method clicks are delegated to PaymentViewEventHandler like the persona events.
    override fun onPaymentMethodClicked(state: State<*>, event: PaymentMethodClickedEvent): State<*> {
        return PaymentViewEventHandler(stateMachine, state, resolveProposalPayload(state, stateMachine)).onPaymentMethodClicked(event)
    }

    // Back from the expense-code screen takes two presses. The first press, with the keyboard
    // open, only closes the keyboard and rebuilds the same state. The next press returns to the
    // ProposalsListState found in history and copies isProposalExpired onto it, so an expiry
    // flagged on the expense-code screen is kept on the list.
    private fun restoreHistoryState(state: State<*>): State<*> {
        val statePayload = resolveProposalPayload(state, stateMachine)

        val proposalsListState = stateMachine.getStateInHistoryByClassType(ProposalsListState::class.java) as ProposalsListState?
        return if (statePayload.corePayload.isKeyboardOpen) {
            //we want to close keyboard first if it's open
            statePayload.corePayload.isKeyboardOpen = false
            stateMachine.buildState(builder(state.javaClass).setPayload(statePayload))
        } else if (proposalsListState != null) {
            // This writes into the payload held by the history state, which is then rebuilt from
            // that payload.
            proposalsListState.payload.isProposalExpired = statePayload.isProposalExpired
            buildState(proposalsListState.javaClass, proposalsListState.payload)
        } else {
            // should never happened
            stateMachine.buildState(State.builder(ProposalsListState::class.java)
                    .setReuseLastState(true))
        }
    }

    // Confirming the back dialog returns to SetDestinationState with reuseLastState set and no
    // payload given here.
    override fun onProposalBackDialogConfirmation(state: State<*>, event: ProposalBackDialogConfirmationEvent): State<*> {
        return stateMachine.buildState(State.builder(SetDestinationState::class.java)
                .setReuseLastState(true))
    }

    // Returns from the pricing breakdown to ProposalsListState with the resolved payload and a
    // pending map move.
    override fun clickProposalPricingBreakdownBackButton(state: State<*>, event: ClickProposalPricingBreakdownBackBtnEvent): State<*> {
        val p = resolveProposalPayload(state, stateMachine)
        p.setPendingMapMove(true)
        return stateMachine.buildState((
                builder(ProposalsListState::class.java)
                        .setPayload(p)))
    }

    // Profile switcher clicks are delegated to PaymentViewEventHandler as well.
    override fun onProfileSwitcherClicked(state: State<*>, event: ProfileSwitcherClickedEvent): State<*> {
        return PaymentViewEventHandler(stateMachine, state, resolveProposalPayload(state, stateMachine)).onProfileSwitcherClicked(event)
    }

    // Decides the step after confirm, in this priority. Multi-leg proposals go to
    // MultilegProposalState, and public-transport suppliers without the web verification flag go
    // to BusStationDialogState. Mandatory or optional expense codes lead to
    // ProposalExpenseCodeState, then a valid terms announcement with an accept button leads to
    // ShowTermsAndConditionsState. Anything else goes to the payment nonce request. For example,
    // an OPTIONAL expense code together with valid terms shows the expense-code screen.
    override fun clickConfirmProposalButton(state: State<*>, event: ClickConfirmProposalButtonEvent): State<*> {
        // Precondition: the current state's statePayload must be a ProposalStatePayload, since
        // this unchecked cast throws otherwise.
        val statePayload = state.statePayload as ProposalStatePayload

        val expenseCodeType = statePayload.proposalResponse.expenseCodeType

        val proposal: RideProposal = event.payload.proposal
        // Multi-leg is detected by two literal proposal-type strings. Any other value, including
        // null, counts as a single proposal.
        val isMultiLegProposal = proposal.proposalType == "multi_leg_public_transportation"
                || proposal.proposalType == "multi_providers"


        val isPublicTransportSupplier = RideSupplier.PUBLIC_TRANSPORT == event.payload.rideSupplier


        val isWebVerificationPublicTransportProposalState = event.payload.isShowPublicTransportWfr
        val isExpenseCodeEnabled = expenseCodeType == ExpenseCodeType.MANDATORY || expenseCodeType == ExpenseCodeType.OPTIONAL
        // Addresses from the current payload are recorded as recent on every confirm, before any
        // branch is taken.
        RecentAddressTracker.recordPayloadAddresses(state, repositoriesContainer)
        val termsAndConditionsAnnouncement = event.payload.announcement
        // The chosen proposal is stored and the expired flag is cleared. Back handlers that later
        // copy isProposalExpired therefore start from false for this confirm.
        val saveStatePayload: ProposalStatePayload = resolveProposalPayload(state, stateMachine).setSelectedProposalContainer(event.payload)
        saveStatePayload.isProposalExpired = false

        // && binds tighter than ||, so this reads as (public transport and no web verification) or
        // multi-leg. A public-transport proposal with the verification flag set falls through to
        // the expense-code check.
        return if (isPublicTransportSupplier && !isWebVerificationPublicTransportProposalState || isMultiLegProposal) {
            if (isMultiLegProposal) {
                // keep when back to multileg state
                stateMachine.savePreviousState("via.rider.statemachine.eventhandlers.ProposalEventHandler.CLICK_CONFIRM_PROPOSAL_SAVED_STATE_KEY", state)
                // Listeners are forced to be notified only when arriving from another state class.
                // Confirming again from within MultilegProposalState does not force it.
                stateMachine.buildState(
                        builder(MultilegProposalState::class.java)
                                .setPayload(saveStatePayload)
                                .setForceNotifyListeners(state !is MultilegProposalState))
            } else {
                // This path uses a freshly resolved payload instead of saveStatePayload.
                stateMachine.buildState(
                        builder(BusStationDialogState::class.java).setPayload(resolveProposalPayload(state, stateMachine))
                )
            }
        } else if (isExpenseCodeEnabled) {
            stateMachine.buildState(builder(ProposalExpenseCodeState::class.java).setPayload(saveStatePayload))
        } else if (termsAndConditionsAnnouncement != null && termsAndConditionsAnnouncement.isValid && AnnouncementHandler.hasAcceptTermsButton(termsAndConditionsAnnouncement)) {
            stateMachine.buildState(builder(ShowTermsAndConditionsState::class.java).setPayload(saveStatePayload))
        } else {
            stateMachine.buildState(builder(RequestingPaymentNonceState::class.java).setPayload(saveStatePayload))
        }
    }

    // Resetting the multi-leg flow to destination returns to the previous idle state.
    override fun onMultiLegResetToDestination(state: State<*>, event: OnMultiLegResetToDestinationEvent): State<*> {
        return restorePreviousIdleState(state)
    }

    // Closing the multi-leg proposal also returns to the previous idle state.
    override fun onMultiLegCloseProposal(state: State<*>, event: OnMultiLegCloseProposalEvent): State<*> {
        return restorePreviousIdleState(state)
    }

    override fun clickOnRequestProposalsAgain(state: State<*>, evnet: ClickOnRequestProposalsAgainEvent): State<*> {
        // Builds RequestingProposalState through buildState, passing true as the second argument
        // rather than a resolved payload.
        return buildState(RequestingProposalState::class.java, true)
    }

    // Selecting a list item keeps the current state class and moves the pickup marker to the
    // chosen proposal's pickup location, reached through a null-safe chain. It stores the
    // selection and builds with reuseLastState set to false.
    override fun clickProposalAdapterItem(state: State<*>, event: ClickProposalAdapterItemEvent): State<*> {
        return stateMachine.buildState(
                builder(state.javaClass)
                        .setPayload(resolveProposalPayload(state, stateMachine)
                                .setPendingMapMove(true)
                                .setMarker(MarkerType.PICKUP_MARKER, GeoUtils.toGoogleLatLngFromLatLng(event.payload.proposal.rideInfo.pickup?.location?.latlng))
                                        .setSelectedProposalContainer(event.payload)
                        
                        ).setReuseLastState(false))
    }

    override fun clickProposalTryAgain(state: State<*>, event: ClickProposalTryAgainEvent): State<*> {
        // After an accepted ride the payload is rebuilt from the heartbeat's origin and
        // destination. Otherwise the current payload is resolved and marked as a rebook. A
        // non-null passenger count on the event then overrides the payload's count.
        val payload = if (state is AcceptedState) buildPayloadFromHeartBeat(state) else resolveProposalPayload(state, stateMachine).setIsRebook(true)
        val passengerCount = event.payload
        if (passengerCount != null) {
            payload.setPassengersCount(passengerCount)
        }

        // With on-demand booking not blocked, proposals are requested directly. When it is
        // blocked, a prescheduled ride is validated first, passing the repositories' ride schedule
        // and selected timeslot method along with the payload.
        if (!repositoriesContainer.featureToggleRepository.shouldBlockOnDemandBooking()) {
            return buildState(RequestingProposalState::class.java, payload)
        } else {
            return buildState(
                    RequestingValidatePrescheduledRideState::class.java,
                    RequestingValidatePrescheduledRideStatePayload(
                            payload,
                            repositoriesContainer.rideScheduleRepository.rideSchedule,
                            repositoriesContainer.preschedulingTimeslotsRepository.selectedTimeslotMethod
                    )
            )
        }
    }

    override fun clickProposalZoomButtonOriginDestination(state: State<*>, event: ClickProposalZoomButtonOriginDestinationEvent): State<*> {
        // The origin-destination zoom button applies in any state. It keeps the class and sets the
        // event's map paddings and the ORIGIN_DESTINATION zoom.
        return stateMachine.buildState(builder(state.javaClass)
                .setPayload(resolveProposalPayload(state, stateMachine)
                        .setMapPaddings(event.payload)
                        .setPendingMapMove(true)
                        .setProposalZoomType(ProposalZoomType.ORIGIN_DESTINATION)))
    }

    override fun onProposalResponseProcessed(state: State<*>, event: ProposalResponseProcessedEvent): State<*> {
        // Proposals are in, so the machine moves to the list and starts the proposal timer and the
        // zoom timer. It frames origin and destination and places the dropoff and pickup markers
        // from the selected proposal. onProposalZoomTimerFinished later switches the view to
        // origin-pickup.
        return stateMachine.buildState(builder(ProposalsListState::class.java)
                .setPayload(resolveProposalPayload(state, stateMachine)
                        .setIsStartProposalTimer(true)
                        .setStartZoomChangeTimer(true)
                        .setPendingMapMove(true)
                        .setProposalZoomType(ProposalZoomType.ORIGIN_DESTINATION)
                        .setMarker(MarkerType.DROPOFF_MARKER, GeoUtils.toGoogleLatLngFromLatLng(event.payload?.proposal?.rideInfo?.dropoff?.location?.latlng))
                        .setMarker(MarkerType.PICKUP_MARKER, GeoUtils.toGoogleLatLngFromLatLng(event.payload?.proposal?.rideInfo?.pickup?.location?.latlng))
                        .setSelectedProposalContainer(event.payload)))
    }

    override fun showProposalPricingBreakdown(state: State<*>, event: ShowProposalPricingBreakdownEvent): State<*> {
        // Returns the current state unchanged, so this event causes no transition here.
        return state
    }

    // The expense-code entry is saved on the payload and the flow moves to the payment nonce
    // request. Terms are not checked on this path.
    override fun clickExpenseCodeDone(state: State<*>, event: ClickExpenseCodeDoneEvent): State<*> {
        val statePayload = resolveProposalPayload(state, stateMachine)
        statePayload.expenseCodeEntryPayload = event.payload
        return stateMachine.buildState(builder(RequestingPaymentNonceState::class.java).setPayload(statePayload))
    }

    override fun clickProposalAdapterPricingBreakdown(state: State<*>, event: ClickProposalAdapterPricingBreakdownEvent): State<*> {
        // Opens the breakdown request state with reuseLastState set to false. Its result returns
        // through onProposalPricingBreakdownResponse.
        return stateMachine.buildState(builder(RequestingProposalPricingBreakdownResponseState::class.java).setPayload(resolveProposalPayload(state, stateMachine)).setReuseLastState(false))
    }

    override fun clickConfirmCancelProposalPositiveButton(state: State<*>, event: ClickConfirmCancelProposalPositiveButtonEvent): State<*> {
        // Yes on cancel: outstanding proposal requests are cancelled before returning to the
        // previous idle state.
        repositoriesContainer.proposalsRepository.cancelAllProposalRelatedRequests()
        return restorePreviousIdleState(state)
    }

    // No on cancel. If the proposal expired while the dialog was open, using the flag from
    // buildExpiredState, the matching expiry handler runs with an event that carries the selected
    // proposal. A preschedule payload is checked before a proposal payload. Otherwise the
    // machine's previous state is returned.
    override fun clickConfirmCancelProposalNegativeButton(state: State<*>, event: ClickConfirmCancelProposalNegativeButtonEvent): State<*> {
        if (state.payload is PrescheduleStatePayload) {
            val payload = state.payload as PrescheduleStatePayload
            if (payload.isProposalExpired) {
                return onPrescheduledProposalExpired(state, buildEvent(OnPrescheduledProposalExpiredEvent::class.java, payload.selectedProposalContainer))
            }
        }
        if (state.payload is ProposalStatePayload) {
            val payload = state.payload as ProposalStatePayload
            if (payload.isProposalExpired) {
                return onProposalExpired(state, buildEvent(OnProposalExpiredEvent::class.java, payload.selectedProposalContainer))
            }
        }
        return stateMachine.previousState
    }





    override fun onProposalPricingBreakdownResponse(state: State<*>, event: ProposalPricingBreakdownResponseEvent): State<*> {
        val response = event.payload
        var newState = state
        val statePayload = resolveProposalPayload(state, stateMachine)

        // A null response or a missing breakdown leads to
        // ProposalPricingBreakdownUnavailableErrorState with a message-only dialog, since no
        // buttons are set here. Otherwise the response is stored and ProposalPricingBreakdownState
        // is shown with a pending map move.
        if (response == null || response.pricingBreakdown == null) {
            statePayload.corePayload.alertDialogPayload = AlertDialogPayload.Builder()
                    .setMessage(R.string.pricing_breakdown_unavailable)
                    .build()
            newState = stateMachine.buildState(builder(ProposalPricingBreakdownUnavailableErrorState::class.java)
                    .setPayload(statePayload))
        } else {
            statePayload.priceBreakdownResponse = event.payload
            statePayload.setPendingMapMove(true)
            newState = stateMachine.buildState(builder(ProposalPricingBreakdownState::class.java).setPayload(statePayload))
        }
        return newState
    }




    override fun onGetProposalResponse(state: State<*>, event: GetProposalResponseEvent): State<*> {
        // The raw response is stored and the machine moves to ProcessingProposalResponseState.
        // ProposalResponseProcessedEvent then leads on to the list.
        return stateMachine.buildState(
                builder(ProcessingProposalResponseState::class.java)
                        .setPayload(resolveProposalPayload(state, stateMachine)
                                .setProposalResponse(event.payload)))
    }

    override fun onMultiModalProposalExpired(state: State<*>, event: OnMultiModalProposalExpiredEvent): State<*> {
        // A multi-modal expiry is only flagged, like the other expiry events.
        return buildExpiredState(state)
    }

    // Only a ProposalState is handled; any other state is returned unchanged. The state saved by
    // clickConfirmProposalButton is popped, so it can be restored only once. It is given the
    // current isProposalExpired flag before being rebuilt.
    override fun onMultiLegClosed(state: State<*>, event: OnMultiLegClosedEvent): State<*> {
        var newState =  state
        if (state is ProposalState) {
            val statePayload = resolveProposalPayload(state, stateMachine)
            val savePreviousState = stateMachine.popSavedPreviousStateByKey("via.rider.statemachine.eventhandlers.ProposalEventHandler.CLICK_CONFIRM_PROPOSAL_SAVED_STATE_KEY") as ProposalsListState?
            if (savePreviousState != null) {
                savePreviousState.payload.isProposalExpired = statePayload.isProposalExpired
                newState = buildState(savePreviousState.javaClass, savePreviousState.payload)
            } else {
                // should not happened
                newState = stateMachine.buildState(State.builder(ProposalsListState::class.java).setReuseLastState(true))
            }
        }
        return newState
    }

    override fun onMultiLegRequestProposal(state: State<*>, event: OnMultiLegRequestProposalEvent): State<*> {
        // From the multi-leg screen, proposals are requested again as a rebook with the resolved
        // payload.
        return  stateMachine.buildState(
                State.builder(RequestingProposalState::class.java)
                        .setPayload(resolveProposalPayload(state, stateMachine).setIsRebook(true)))
    }





    // The nonce is stored on the current payload and the accept request starts. The payload is not
    // passed through resolveProposalPayload here, so its rebook flag is left as it is, and the
    // unchecked cast requires a ProposalStatePayload.
    override fun onPaymentNonceResponse(state: State<*>, event: PaymentNonceResponseEvent): State<*> {
        val nonceDetails = event.payload
        val statePayload = state.statePayload as ProposalStatePayload
        statePayload.nonceDetails = nonceDetails
        return stateMachine.buildState(State.builder(RequestingAcceptProposalState::class.java).setPayload(statePayload))
    }

    // Entry point once a destination is set. It resolves a payload, places the origin and
    // destination markers, and then branches on whether on-demand booking is blocked. When it is
    // not blocked, the result depends on the details and extra-passenger toggles. When it is
    // blocked, the preschedule flow starts, with timeslot methods under V3 or a plain spinner
    // otherwise.
    override fun onDestinationIsReadyForProposal(state: State<*>, event: DestinationIsReadyForProposalEvent): State<*> {
        var payload: Any? = event.payload

        var proposalStatePayload = resolveProposalPayload(state, stateMachine)

        if (stateMachine.isStateInstanceOf(IdleState::class.java)) {
            // When the machine's current state is idle, its CorePayload replaces the one in the
            // resolved payload.
            proposalStatePayload.corePayload = (stateMachine.state.statePayload as IdleStatePayload).corePayload
        }

        // The markers are placed before any branch, so every target state starts with origin and
        // destination shown.
        proposalStatePayload.setMarker(MarkerType.ORIGIN_MARKER, proposalStatePayload.originLatLng.googleStyleLatLng)
        proposalStatePayload.setMarker(MarkerType.DESTINATION_MARKER, proposalStatePayload.destinationLatLng.googleStyleLatLng)

        return if (!repositoriesContainer.featureToggleRepository.shouldBlockOnDemandBooking()) {
            // For example, with notes enabled and extra passengers allowed, the steps become
            // DETAILS, EXTRA_PASSENGERS and PROPOSALS, and details wins because it is checked
            // first. With only extra passengers the machine goes to
            // RequestingOnDemandExtraPassengersState. With neither, the steps are emptied and
            // proposals are requested.
            val showExtraPassengers = configureTrackingSteps(repositoriesContainer.featureToggleRepository)
            val showDetailsStep = repositoriesContainer.featureToggleRepository.isPickupAndDropoffNotesEnabled
                    || repositoriesContainer.featureToggleRepository.isShowTravelReasonPopup
            if (showDetailsStep) {
                val prescheduleStatePayload = PrescheduleStatePayload(proposalStatePayload)
                proposalStatePayload.bookingFlowStepsLoaderMode = BookingFlowStepsLoaderMode.LOADER_SKELETON
                prescheduleStatePayload.setPendingMapMove(true)
                buildState(StartPrescheduleFlowState::class.java, prescheduleStatePayload)
            } else if (showExtraPassengers) {
                // resolveLoaderMode is called after configureTrackingSteps has written the steps,
                // so it sees the new list.
                proposalStatePayload.bookingFlowStepsLoaderMode = resolveLoaderMode()
                buildState(RequestingOnDemandExtraPassengersState::class.java, proposalStatePayload)
            } else {
                buildState(RequestingProposalState::class.java, proposalStatePayload)
            }
        } else {
            // This must run before resolveLoaderMode below, which reads the steps it sets.
            updateTrackingSteps(repositoriesContainer.featureToggleRepository)
            val prescheduleStatePayload = PrescheduleStatePayload(proposalStatePayload)
            if (repositoriesContainer.featureToggleRepository.isPreschedulingV3Enabled) {
                if (payload is PublicTransportTimeTableSelectionPayload) {
                    // Only a timetable-selection payload carries a station arrival timestamp; for
                    // any other event payload it is not set here.
                    prescheduleStatePayload.stationArrivalTimestamp = payload.stationArrivalTimestamp
                }
                val mode = resolveLoaderMode()
                val nextPayload = RequestingTimeslotsMethodsStatePayload(prescheduleStatePayload, true, mode)
                nextPayload.setPendingMapMove(true)
                // The timeslot methods request carries the loader mode resolved from the freshly
                // set steps.
                buildState(RequestingTimeslotsMethodsState::class.java, nextPayload)
            } else {
                // Without prescheduling V3, the preschedule flow starts with the plain proposal
                // spinner as its loader.
                val nextPayload = StartPrescheduleFlowStatePayload(prescheduleStatePayload, BookingFlowStepsLoaderMode.PROPOSAL_SPINNER)
                nextPayload.setPendingMapMove(true)
                buildState(StartPrescheduleFlowState::class.java, nextPayload)
            }
        }
    }

    companion object {


        /**
         * Non-cancelable yes/no dialog asking the rider to confirm cancelling. The cancel and back
         * handlers attach it before entering either confirmation state.
         */
        fun buildCancelledAlertPayload(): AlertDialogPayload {
            val alertDialogPayload = AlertDialogPayload.Builder()
                    .setMessage(R.string.proposal_cancelled)
                    .setPositiveButton(R.string.yes)
                    .setNegativeButton(R.string.no)
                    .setCancelable(false).build()
            return alertDialogPayload
        }


        /**
         * Gets a ProposalStatePayload from any state by three sources in order. The first is the
         * state's own payload for proposal states, and the second is a new payload built from an
         * idle payload. The third is the payload of the ProposalsListState in history, or an empty
         * payload when there is none.
         */
        fun resolveProposalPayload(state: State<*>, stateMachine: StateMachine): ProposalStatePayload {
            var payload: ProposalStatePayload
            // The payload check requires the payload to be a ProposalStatePayload or a subclass
            // of it, so the cast on the next line is safe.
            if (ProposalState::class.java.isAssignableFrom(state.javaClass) && state.payload != null
                    && state.payload is ProposalStatePayload) {
                // The existing payload is reused with rebook cleared, so any caller that needs a
                // rebook must set it after this call.
                payload = (state.payload as ProposalStatePayload).setIsRebook(false) // rebook false for ProposalState
            } else if (state.payload is IdleStatePayload) {
                val idlePayload = state.payload as IdleStatePayload

                // From idle, a new payload is built on the idle core payload and carries over the
                // proposal deeplink.
                payload = ProposalStatePayload(idlePayload.corePayload)
                        .setProposalDeeplink(idlePayload.proposalDeeplink)
            } else {
                val proposalsListState = stateMachine.getStateInHistoryByClassType(ProposalsListState::class.java) as ProposalsListState?
                payload = if (proposalsListState != null && proposalsListState.payload != null)
                    // With neither source present, a payload on a new CorePayload is returned, so
                    // callers always get a non-null value.
                    proposalsListState.payload
                else
                    ProposalStatePayload(CorePayload())
            }
            return payload
        }

        /**
         * Sets the step list for the blocked on-demand flow: DETAILS and EXTRA_PASSENGERS when
         * enabled, then always SCHEDULE and PROPOSALS. For example, notes on and extra passengers
         * off give DETAILS, SCHEDULE, PROPOSALS. The tracker's whole step list is replaced.
         */
        fun updateTrackingSteps(featureToggleRepository: FeatureToggleRepository) {
            val steps = ArrayList<String>()
            val hasDetailsStep = featureToggleRepository.isPickupAndDropoffNotesEnabled
                    || featureToggleRepository.isShowTravelReasonPopup
            if (hasDetailsStep) {
                steps.add(BookingFlowTrackingStep.DETAILS.name)
            }
            if (featureToggleRepository.isAddExtraPassengerStepAllowed) {
                steps.add(BookingFlowTrackingStep.EXTRA_PASSENGERS.name)
            }
            steps.addAll(listOf(
                    BookingFlowTrackingStep.SCHEDULE.name,
                    BookingFlowTrackingStep.PROPOSALS.name))
            BookingFlowStepTrackerHolder.getInstance().setSteps(steps)
        }

    }

    // Rebuilds the same state class with isProposalExpired set to true and shows no dialog. The
    // flag is read later by restoreHistoryState, onMultiLegClosed and
    // clickConfirmCancelProposalNegativeButton.
    private fun buildExpiredState(state: State<*>): State<*> {
        val statePayload = resolveProposalPayload(state, stateMachine)
        statePayload.isProposalExpired = true
        return stateMachine.buildState(State.builder(state.javaClass).setPayload(statePayload))
    }

    // Sets the step list for the on-demand flow. With neither details nor extra passengers the
    // tracker gets an empty list. Otherwise it gets DETAILS and EXTRA_PASSENGERS as enabled plus
    // PROPOSALS, with no SCHEDULE entry. SCHEDULE is still marked completed when prescheduling is
    // allowed. Only the extra-passenger toggle is returned, and the caller derives the details
    // toggle again itself.
    private fun configureTrackingSteps(featureToggleRepository: FeatureToggleRepository): Boolean {
        val showExtraPassengers = featureToggleRepository.isAddExtraPassengerStepAllowed
        val hasDetailsStep = featureToggleRepository.isPickupAndDropoffNotesEnabled
                || featureToggleRepository.isShowTravelReasonPopup
        if (!showExtraPassengers && !hasDetailsStep) {
            BookingFlowStepTrackerHolder.getInstance().setSteps(listOf())
        } else {
            val steps = ArrayList<String>()
            if (hasDetailsStep) {
                steps.add(BookingFlowTrackingStep.DETAILS.name)
            }
            if (showExtraPassengers) {
                steps.add(BookingFlowTrackingStep.EXTRA_PASSENGERS.name)
            }
            steps.add(BookingFlowTrackingStep.PROPOSALS.name)
            BookingFlowStepTrackerHolder.getInstance().setSteps(steps)
            if (featureToggleRepository.allowPreschedulingRides()) {
                BookingFlowStepTrackerHolder.getInstance().markCompleted(BookingFlowTrackingStep.SCHEDULE.name)
            }
        }
        return showExtraPassengers
    }

    // Builds a payload on a new CorePayload from the heartbeat's current ride. The origin uses
    // shortDescription and the destination uses description. Each address, marker and coordinate
    // is set only when its source is present, so a missing heartbeat gives an empty payload.
    private fun buildPayloadFromHeartBeat(state: AcceptedState): ProposalStatePayload {
        val statePayload = ProposalStatePayload(CorePayload())
        val legacyPayload = state.payload
        val heartbeatResponse = legacyPayload.heartBeatResponse
        if (heartbeatResponse != null) {
            val origin = heartbeatResponse.currentRideDetails?.rideInfo?.origin
            if (origin != null) {
                val address = origin.shortDescription
                if (address != null) {
                    statePayload.originAddress = AddressEntity(address)
                }
                val latlng = origin.latlng
                if (latlng != null) {
                    // The marker needs the converted coordinate and is skipped when the conversion
                    // gives null, but originLatLng is still set from the raw value.
                    val originLatLng = GeoUtils.toGoogleLatLngFromLatLng(latlng)
                    if (originLatLng != null) {
                        statePayload.setMarker(MarkerType.ORIGIN_MARKER, originLatLng)
                    }
                    statePayload.originLatLng = latlng
                }
            }
        }
        if (heartbeatResponse != null) {
            val destination = heartbeatResponse.currentRideDetails?.rideInfo?.destination
            if (destination != null) {
                val address = destination.description
                if (address != null) {
                    statePayload.destinationAddress = AddressEntity(address)
                }
                val latlng = destination.latlng
                if (latlng != null) {
                    // The destination follows the origin's rule: no marker without a converted
                    // coordinate, while destinationLatLng is still set.
                    val destinationLatLng = GeoUtils.toGoogleLatLngFromLatLng(latlng)
                    if (destinationLatLng != null) {
                        statePayload.setMarker(MarkerType.DESTINATION_MARKER, destinationLatLng)
                    }
                    statePayload.destinationLatLng = latlng
                }
            }
        }
        return statePayload
    }
}
