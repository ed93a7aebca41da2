/*
 * Handles events that arrive around a proposal deeplink and rate-ride flows. A ready deeplink is
 * copied into the proposal payload. It then leads to prescheduled-ride validation, an immediate
 * proposal request, or a return to the previous idle state, decided by two feature toggles and
 * whether the link carries a requested time. If a proposal, accepted or boarded ride is already
 * active, the current state is rebuilt with an alert instead. Each rate-ride outcome removes the
 * edit-address states from history and returns to an idle state at the default location. Incoming
 * events are routed through RateRideEventRouter.
 */
package via.rider.statemachine.eventhandlers

import hall.georgia.R
import app.viewmodel.dialog.AlertDialogPayload
import app.viewmodel.state.StatePayload
import java.util.Date
import java.util.concurrent.TimeUnit
import via.rider.callbacks.CorePayloadProvider
import via.rider.components.timepicker.timeslots.RideSchedule
import via.rider.components.tracking.BookingFlowStepTrackerHolder
import via.rider.components.tracking.BookingFlowTrackingStep
import via.rider.frontend.entity.ride.recurring.RecurringType
import via.rider.infra.logging.ViaLogger
import via.rider.model.AddressEntity
import via.rider.model.MarkerType
import via.rider.model.ProposalDeeplinkWrapper
import via.rider.statemachine.events.AuthErrorEvent
import via.rider.statemachine.events.feedback.OnRateRideCancelledEvent
import via.rider.statemachine.events.feedback.OnRateRideDismissedEvent
import via.rider.statemachine.events.feedback.OnRateRideSubmittedEvent
import via.rider.statemachine.events.feedback.RequestRateYourRideDetailsEvent
import via.rider.statemachine.events.feedback.ShowRateYourRideDialogEvent
import via.rider.statemachine.events.idle.HelpSupportVisibilityChangeEvent
import via.rider.statemachine.events.idle.ProposalDeeplinkResetOriginErrorOkBtnEvent
import via.rider.statemachine.events.proposal.ProposalDeeplinkErrorEvent
import via.rider.statemachine.events.proposal.ProposalDeeplinkIsReadyEvent
import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.payload.RequestingValidatePrescheduledRideStatePayload
import via.rider.statemachine.states.AuthErrorState
import via.rider.statemachine.states.accepted.AcceptedState
import via.rider.statemachine.states.boarded.BoardedState
import via.rider.statemachine.states.feedback.RequestingRateYourRideDetailsState
import via.rider.statemachine.states.feedback.ShowingRateYourRideDialogState
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.ProposalDeeplinkErrorState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState
import via.rider.statemachine.states.proposal.ProposalState
import via.rider.statemachine.states.proposal.preschedule.RequestingProposalState
import via.rider.statemachine.states.proposal.preschedule.RequestingValidatePrescheduledRideState
import via.statemachine.Event
import via.statemachine.State
import via.statemachine.StateMachine
import via.statemachine.annotations.AutoEventHandler

/**
 * Ten event types are listed, and each has a matching override below.
 */
@AutoEventHandler(
    events = [
        AuthErrorEvent::class,
        ProposalDeeplinkIsReadyEvent::class,
        ProposalDeeplinkErrorEvent::class,
        ProposalDeeplinkResetOriginErrorOkBtnEvent::class,
        HelpSupportVisibilityChangeEvent::class,
        RequestRateYourRideDetailsEvent::class,
        ShowRateYourRideDialogEvent::class,
        OnRateRideCancelledEvent::class,
        OnRateRideDismissedEvent::class,
        OnRateRideSubmittedEvent::class,
    ]
)
/**
 * buildState, buildIdlePayload, restorePreviousIdleState, afterProposalStateClass and
 * repositoriesContainer come from the inherited types.
 */
class ProposalDeeplinkEventHandler(stateMachine: StateMachine) :
    BaseIdleEventHandler(stateMachine), RateRideEventHandler {

    companion object {
        private val logger: ViaLogger = ViaLogger.getLogger(ProposalDeeplinkEventHandler::class.java)
    }

    /**
     * Called only after the deeplink has been applied to the payload, so the validation state
     * receives the link's addresses and markers.
     */
    private fun createPrescheduledRideState(
        wrapper: ProposalDeeplinkWrapper,
        payload: ProposalStatePayload,
    ): State<*> {
        val stepTracker = BookingFlowStepTrackerHolder.getInstance()
        // SCHEDULE is cleared and then recorded as completed without a pick on screen; the
        // schedule below is built from the link.
        stepTracker.removeStep(BookingFlowTrackingStep.SCHEDULE.name)
        stepTracker.markCompleted(BookingFlowTrackingStep.SCHEDULE.name)

        val rideSchedule = RideSchedule().apply {
            // Every deeplink schedule gets the RecurringType.OT series type.
            recurringSeriesType = RecurringType.OT
            // The link's time is in seconds, and a null, zero or negative value leaves start and
            // end unset. For example, 90 becomes a Date at 90000 ms, used as both start and end.
            wrapper.prebookingRequestedTime
                ?.takeIf { it > 0 }
                ?.let {
                    val requestedDate = Date(TimeUnit.SECONDS.toMillis(it))
                    startTime = requestedDate
                    endTime = requestedDate
                }
        }
        val prebookingRequestedType = wrapper.prebookingRequestedType

        // The schedule is saved before the validation state is built, and the same object is also
        // passed in that state's payload.
        repositoriesContainer.rideScheduleRepository.save(rideSchedule)
        BookingFlowStepTrackerHolder.getInstance().markCompleted(
            BookingFlowTrackingStep.LOADER.name
        )

        val requestingValidatePrescheduledRideStatePayload =
            RequestingValidatePrescheduledRideStatePayload(
                payload,
                rideSchedule,
                prebookingRequestedType,
            )

        return stateMachine.buildState(
            State.builder(RequestingValidatePrescheduledRideState::class.java)
                .setPayload(requestingValidatePrescheduledRideStatePayload)
        )
    }

    /**
     * Mutates the given payload in place. Both addresses are always overwritten, while the
     * passenger count and each marker are set only when the link provides them.
     */
    private fun applyProposalDeeplink(wrapper: ProposalDeeplinkWrapper, payload: ProposalStatePayload) {
        payload.apply {
            corePayload.apply {
                originLatLng = wrapper.pickupLoc
                originAddress = AddressEntity(wrapper.pickupAddress)
                destinationLatLng = wrapper.dropoffLoc
                destinationAddress = AddressEntity(wrapper.dropoffAddress)
            }

            wrapper.passengers?.let { passengersCount = it.toInt() }
            wrapper.pickupLoc?.let { setMarker(MarkerType.ORIGIN_MARKER, it.googleStyleLatLng) }
            wrapper.dropoffLoc?.let { setMarker(MarkerType.DESTINATION_MARKER, it.googleStyleLatLng) }
        }
    }

    /**
     * Builds the after-proposal state class from a fresh idle payload whose origin is replaced by
     * the default location.
     */
    private fun buildIdleState(state: State<*>): State<*> {
        return buildState(
            afterProposalStateClass,
            buildIdlePayload(state, true).apply {
                originLatLng = getDefaultLocation()
            },
            false,
        )
    }

    /**
     * The same three steps run for cancelled, submitted and dismissed ratings.
     */
    override fun onRateRideCancelled(state: State<*>, event: OnRateRideCancelledEvent?): State<*> {
        stateMachine.removeStateFromHistoryByClassType(EditOriginAddressState::class.java)
        stateMachine.removeStateFromHistoryByClassType(EditDestinationAddressState::class.java)
        return buildIdleState(state)
    }

    override fun onProposalDeeplinkResetOriginErrorOkButton(state: State<*>, event: ProposalDeeplinkResetOriginErrorOkBtnEvent?): State<*> {
        // The saved entry is popped in both branches, so it is used up even when the result is
        // SetOriginState; outside IdleState, a missing entry makes the !! throw.
        val savedState = stateMachine.popSavedPreviousStateByKey<State<*>>("via.rider.statemachine.eventhandlers.IdleEventHandler.PROPOSAL_DEEPLINK_RECEIVED_STATE_KEY")
        return if (state is IdleState) buildState(SetOriginState::class.java, true)
        else buildState(savedState!!::class.java, true)
    }

    override fun onProposalDeeplinkError(state: State<*>, event: ProposalDeeplinkErrorEvent?): State<*> {
        // Rides already in progress keep their own class and only gain an alert, while any other
        // state moves to ProposalDeeplinkErrorState.
        var stateToBuild: Class<out State<*>> = state::class.java
        val messageResId: Int

        when (state) {
            is ProposalState -> {
                messageResId = R.string.deeplinking_already_in_proposal_msg
            }
            is AcceptedState -> {
                messageResId = R.string.deeplinking_already_in_pickup_msg
            }
            is BoardedState -> {
                messageResId = R.string.deeplinking_already_in_ride_msg
            }
            else -> {
                messageResId = R.string.deeplinking_wrong_link_msg
                stateToBuild = ProposalDeeplinkErrorState::class.java
            }
        }

        // An alert is attached only when the state's payload is a StatePayload; otherwise null is
        // passed to buildState.
        val payload: StatePayload? =
            if (state.statePayload is StatePayload) {
                (state.statePayload as StatePayload).apply {
                    alertDialogPayload =
                        AlertDialogPayload.AlertDialogPayloadBuilder()
                            .setMessageRes(messageResId)
                            .build()
                }
            } else {
                null
            }

        return buildState(stateToBuild, payload)
    }

    override fun onRateRideSubmitted(state: State<*>, event: OnRateRideSubmittedEvent?): State<*> {
        stateMachine.removeStateFromHistoryByClassType(EditOriginAddressState::class.java)
        stateMachine.removeStateFromHistoryByClassType(EditDestinationAddressState::class.java)
        return buildIdleState(state)
    }

    /**
     * The else branch always returns, so the alert path below runs only for ProposalState,
     * AcceptedState and BoardedState.
     */
    override fun onProposalDeeplinkIsReady(state: State<*>, event: ProposalDeeplinkIsReadyEvent): State<*> {
        // While a ride flow is already active the deeplink only shows an alert
        val messageResId = when (state) {
            is ProposalState -> R.string.deeplinking_already_in_proposal_msg
            is AcceptedState -> R.string.deeplinking_already_in_pickup_msg
            is BoardedState -> R.string.deeplinking_already_in_ride_msg
            else -> {
                val payload = ProposalEventHandler3.resolveProposalPayload(state, stateMachine)
                val wrapper = event.payload
                val featureToggleRepository = repositoriesContainer.featureToggleRepository
                val allowPreschedulingRides = featureToggleRepository.allowPreschedulingRides()
                val shouldBlockOnDemandBooking =
                    featureToggleRepository.shouldBlockOnDemandBooking()
                // A requested time counts only when it is present and positive, matching the check
                // in createPrescheduledRideState.
                val isPrebooking =
                    wrapper.prebookingRequestedTime != null && wrapper.prebookingRequestedTime > 0
                // Validation needs the prescheduling toggle plus either a requested time or
                // blocked on-demand booking. With the toggle on, no time and no block, it is
                // false.
                val shouldValidatePrescheduledRide =
                    allowPreschedulingRides && (isPrebooking || shouldBlockOnDemandBooking)
                // Because validation is false whenever both isPrebooking and the block are false,
                // this reduces to no requested time and no block. For example, toggle off with
                // block on gives neither path, so the code reaches the else branch.
                val isInstantProposal =
                    !shouldValidatePrescheduledRide && !isPrebooking && !shouldBlockOnDemandBooking

                when {
                    shouldValidatePrescheduledRide -> {
                        applyProposalDeeplink(wrapper, payload)
                        return createPrescheduledRideState(wrapper, payload)
                    }

                    isInstantProposal -> {
                        applyProposalDeeplink(wrapper, payload)
                        return stateMachine.buildState(
                            State.builder(RequestingProposalState::class.java)
                                .setPayload(payload)
                        )
                    }

                    else -> {
                        logger.info(
                            "Invalid scenario. do not request proposal. allowPreschedulingRides: $allowPreschedulingRides, shouldBlockOnDemandBooking: $shouldBlockOnDemandBooking"
                        )
                        // Reached when a ride is requested or on-demand is blocked but
                        // prescheduling is disabled.
                        return restorePreviousIdleState(state)
                    }
                }
            }
        }

        // A payload that is not a StatePayload gives null, and the state is rebuilt without an
        // alert.
        val payload: StatePayload? =
            (state.statePayload as? StatePayload)?.apply {
                alertDialogPayload =
                    AlertDialogPayload.AlertDialogPayloadBuilder()
                        .setMessageRes(messageResId)
                        .build()
            }

        return buildState(state::class.java, payload)
    }

    override fun onRateRideDismissed(state: State<*>, event: OnRateRideDismissedEvent?): State<*> {
        stateMachine.removeStateFromHistoryByClassType(EditOriginAddressState::class.java)
        stateMachine.removeStateFromHistoryByClassType(EditDestinationAddressState::class.java)
        return buildIdleState(state)
    }

    override fun onHelpSupportVisibilityChange(
        state: State<*>,
        event: HelpSupportVisibilityChangeEvent,
    ): State<*> {

        val payload = state.payload

        // Only CorePayloadProvider payloads record the visibility flag; any other payload is
        // passed on unchanged.
        if (payload is CorePayloadProvider) {
            payload.corePayload.setIsHelpSupportActionsVisible(event.payload)
        }

        return stateMachine.buildState(State.builder(state.javaClass).setPayload(payload))
    }

    override fun onAuthError(state: State<*>, event: AuthErrorEvent?): State<*> {
        // A null event passes a null payload to AuthErrorState.
        return buildState(AuthErrorState::class.java, event?.payload)
    }

    override fun showRateYourRideDialog(state: State<*>, event: ShowRateYourRideDialogEvent): State<*> {
        return buildState(ShowingRateYourRideDialogState::class.java, event.payload)
    }

    override fun requestRateYourRideDetails(state: State<*>, event: RequestRateYourRideDetailsEvent): State<*> {
        return buildState(RequestingRateYourRideDetailsState::class.java, event.payload)
    }

    override fun getHandledEvents(): List<Class<out Event<*>>> {
        // The router's result is cast unchecked to the event class list.
        return RateRideEventRouter.getHandledEventTypes(this) as List<Class<out Event<*>>>
    }

    /**
     * The router maps each event type to the matching override above.
     */
    override fun handleEvent(state: State<*>?, event: Event<*>?): State<*> {
        return RateRideEventRouter.dispatchEvent(this, state, event)
    }
}
