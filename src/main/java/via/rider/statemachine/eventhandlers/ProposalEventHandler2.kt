/*
 * Drives the prescheduled booking flow on a state machine. Each handler takes the current state
 * and an event and returns the next state, usually rebuilt from the current proposal payload.
 * Timeslot-method and timeslot responses, schedule editing, ride validation, proposal
 * confirmation, the payment nonce, acceptance and the searching-for-driver screen move the flow
 * forward. Back and cancel events step back, either through states saved under two keys or through
 * PrescheduleStateRouter. The timeslots repository, the ride schedule repository and the booking
 * flow step tracker are singletons that carry data between handlers, so order matters: methods and
 * booking types are stored before timeslots are requested, and a schedule is stored before
 * validation reads it.
 */
package via.rider.statemachine.eventhandlers

import android.text.TextUtils
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import via.rider.frontend.response.PrescheduledTimeslotsResponse
import via.rider.ViaRiderApplication
import via.rider.components.timepicker.timeslots.RideSchedule
import via.rider.components.tracking.BookingFlowStepTrackerHolder
import via.rider.components.tracking.BookingFlowTrackingStep
import via.rider.components.tracking.PrescheduleStateRouter
import via.rider.frontend.entity.location.LatLng
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.frontend.entity.ride.recurring.BookingTypeEnum
import via.rider.frontend.entity.ride.recurring.RecurringType
import via.rider.infra.utils.ListUtils
import via.rider.locator.RepositoryProvider as RepositoriesContainer
import via.rider.model.AddressEntity
import via.rider.model.BookingFlowStepsLoaderMode
import via.rider.model.MarkerType
import via.rider.model.ProposalZoomType
import via.rider.repository.PreschedulingTimeslotsRepository
import via.rider.repository.RideScheduleRepository
import via.rider.statemachine.events.GetCityResponseEvent
import via.rider.statemachine.events.activity.ClickActivityBackButtonEvent
import via.rider.statemachine.events.legacy.HbSearchingForDriverEvent
import via.rider.statemachine.events.legacy.LegacyResetDropoffEvent
import via.rider.statemachine.events.legacy.LegacyResetPickupEvent
import via.rider.statemachine.events.proposal.ClickCancelPrescheduleProposalButtonEvent
import via.rider.statemachine.events.proposal.ClickConfirmProposalButtonEvent
import via.rider.statemachine.events.proposal.OnConfirmCancelPrescheduledProposalStateExpiredEvent
import via.rider.statemachine.events.proposal.OnTimeSlotsProposalExpiredEvent
import via.rider.statemachine.events.proposal.SetTimeSlotsButtonClickEvent
import via.rider.statemachine.events.proposal.ValidatePrescheduledRideRequestSentEvent
import via.rider.statemachine.events.proposal.ValidatePreschedulesRideResponseEvent
import via.rider.statemachine.events.proposal.preschedule.AcceptPrescheduleProposalResponseEvent
import via.rider.statemachine.events.proposal.preschedule.ClickBookReturnEvent
import via.rider.statemachine.events.proposal.preschedule.ClickEditScheduleEvent
import via.rider.statemachine.events.proposal.preschedule.ClickPrescheduleBusStationDialogNegativeButtonEvent
import via.rider.statemachine.events.proposal.preschedule.ClickPrescheduleBusStationDialogPositiveButtonEvent
import via.rider.statemachine.events.proposal.preschedule.ClickPrescheduleConfirmationDoneEvent
import via.rider.statemachine.events.proposal.preschedule.FlowTrackerNextStepEvent
import via.rider.statemachine.events.proposal.preschedule.FlowTrackerPreviousStepEvent
import via.rider.statemachine.events.proposal.preschedule.OnPrescheduleMultiLegAcceptProposalEvent
import via.rider.statemachine.events.proposal.preschedule.OnPrescheduleMultiLegCloseProposalEvent
import via.rider.statemachine.events.proposal.preschedule.OnPrescheduleMultiLegClosedEvent
import via.rider.statemachine.events.proposal.preschedule.OnPrescheduleMultiLegRequestProposalEvent
import via.rider.statemachine.events.proposal.preschedule.OnPrescheduleMultiLegResetToDestinationEvent
import via.rider.statemachine.events.proposal.preschedule.PrescheduleExtraPassengersResponseEvent
import via.rider.statemachine.events.proposal.preschedule.PreschedulePaymentNonceResponseEvent
import via.rider.statemachine.events.proposal.preschedule.PrescheduleProposalZoomTimerFinishedEvent
import via.rider.statemachine.events.proposal.preschedule.PrescheduleTimeslotsMethodsResponseEvent
import via.rider.statemachine.events.proposal.preschedule.PrescheduleTimeslotsResponseEvent
import via.rider.statemachine.events.proposal.preschedule.PrescheduleTravelReasonResponseEvent
import via.rider.statemachine.events.proposal.preschedule.SearchingForDriverCancelProposalEvent
import via.rider.statemachine.events.proposal.preschedule.SearchingForDriverScreenOpenEvent
import via.rider.statemachine.events.proposal.preschedule.SearchingForDriverScreenOpenFinishedEvent
import via.rider.statemachine.events.proposal.preschedule.ValidatePrescheduledRideResponseProcessedEvent
import via.rider.statemachine.events.proposal.preschedule.error.TravelReasonErrorEvent
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.payload.PrescheduleConfirmationStatePayload
import via.rider.statemachine.payload.PrescheduleStatePayload
import via.rider.statemachine.payload.ProcessingValidatePrescheduleRideResponseStatePayload
import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.payload.RequestingTimeslotsMethodsStatePayload
import via.rider.statemachine.payload.RequestingTimeslotsStatePayload
import via.rider.statemachine.payload.RequestingValidatePrescheduledRideStatePayload
import via.rider.statemachine.payload.StartPrescheduleFlowStatePayload
import via.rider.statemachine.payload.TimeslotsStatePayload
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.RequestingManualSelectionDestinationPolygonState
import via.rider.statemachine.states.proposal.OnDemandExtraPassengersState
import via.rider.statemachine.states.proposal.ProposalState
import via.rider.statemachine.states.proposal.ProposalsListState
import via.rider.statemachine.states.proposal.error.GetProposalShowBottomSheetErrorState
import via.rider.statemachine.states.proposal.preschedule.ConfirmCancelPrescheduledProposalState
import via.rider.statemachine.states.proposal.preschedule.IPrescheduleStepState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleBusStationDialogState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleConfirmationState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleDetailsState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleExtraPassengersState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleMultilegProposalState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleProposalsListState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleRequestingPaymentNonceState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleRideConfirmedState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleTimeslotsState
import via.rider.statemachine.states.proposal.preschedule.ProcessingValidatePrescheduleRideResponseState
import via.rider.statemachine.states.proposal.preschedule.RequestingAcceptPrescheduleProposalState
import via.rider.statemachine.states.proposal.preschedule.RequestingExtraPassengersState
import via.rider.statemachine.states.proposal.preschedule.RequestingImmediateAcceptPrescheduleProposalState
import via.rider.statemachine.states.proposal.preschedule.RequestingProposalState
import via.rider.statemachine.states.proposal.preschedule.RequestingTimeslotsMethodsState
import via.rider.statemachine.states.proposal.preschedule.RequestingTimeslotsState
import via.rider.statemachine.states.proposal.preschedule.RequestingTravelReasonState
import via.rider.statemachine.states.proposal.preschedule.RequestingValidatePrescheduledRideState
import via.rider.statemachine.states.proposal.preschedule.StartPrescheduleFlowState
import via.rider.statemachine.states.proposal.preschedule.error.PrescheduleTimeslotsErrorState
import via.rider.statemachine.viewaction.MapCameraUpdatePayload
import via.rider.util.GeoUtils
import via.rider.util.RecentAddressTracker
import via.smvvm.dimensions.DimensionType
import via.statemachine.Event
import via.statemachine.State
import via.statemachine.StateEventPair
import via.statemachine.StateMachine
import via.statemachine.annotations.AutoEventHandler
import via.statemachine.exceptions.IllegalEventInStateException
import via.statemachine.exceptions.IllegalEventPayloadException

/**
 * Names the event classes routed to this handler. handleEvent passes each incoming event to
 * PrescheduleEventRouter, which dispatches it, and the override methods below handle these events.
 */
@AutoEventHandler(
    events = [
        ClickEditScheduleEvent::class,
        PrescheduleTimeslotsResponseEvent::class,
        PrescheduleTimeslotsMethodsResponseEvent::class,
        GetCityResponseEvent::class,
        FlowTrackerNextStepEvent::class,
        FlowTrackerPreviousStepEvent::class,
        ValidatePrescheduledRideRequestSentEvent::class,
        ValidatePreschedulesRideResponseEvent::class,
        ValidatePrescheduledRideResponseProcessedEvent::class,
        PrescheduleExtraPassengersResponseEvent::class,
        TravelReasonErrorEvent::class,
        PrescheduleTravelReasonResponseEvent::class,
        ClickConfirmProposalButtonEvent::class,
        AcceptPrescheduleProposalResponseEvent::class,
        ClickCancelPrescheduleProposalButtonEvent::class,
        ClickPrescheduleConfirmationDoneEvent::class,
        ClickBookReturnEvent::class,
        ClickActivityBackButtonEvent::class,
        SearchingForDriverScreenOpenFinishedEvent::class,
        SearchingForDriverScreenOpenEvent::class,
        SetTimeSlotsButtonClickEvent::class,
        PreschedulePaymentNonceResponseEvent::class,
        PrescheduleProposalZoomTimerFinishedEvent::class,
        SearchingForDriverCancelProposalEvent::class,
        OnPrescheduleMultiLegClosedEvent::class,
        OnPrescheduleMultiLegCloseProposalEvent::class,
        OnPrescheduleMultiLegAcceptProposalEvent::class,
        OnPrescheduleMultiLegRequestProposalEvent::class,
        OnPrescheduleMultiLegResetToDestinationEvent::class,
        ClickPrescheduleBusStationDialogPositiveButtonEvent::class,
        ClickPrescheduleBusStationDialogNegativeButtonEvent::class,
        OnTimeSlotsProposalExpiredEvent::class,
        OnConfirmCancelPrescheduledProposalStateExpiredEvent::class,
        LegacyResetDropoffEvent::class,
        LegacyResetPickupEvent::class,
        HbSearchingForDriverEvent::class
    ]
)
/**
 * Open so subclasses can override resolveTimeslotsMethodsState, which is the only open member that
 * is not an override. buildState, buildEvent, repositoriesContainer, restorePreviousIdleState and
 * resetPickup are inherited, not defined here. Most handlers cast the incoming state or its
 * payload to a preschedule or proposal type, so an unexpected state throws ClassCastException
 * instead of being ignored.
 */
open class ProposalEventHandler2(stateMachine: StateMachine) :
    BaseIdleEventHandler(stateMachine),
    PrescheduleEventHandler {

    // There are two ways in. From a proposals list or the proposal bottom-sheet error, the current
    // state is saved so that a later back step can return to it. Timeslots are then requested
    // directly, using the methods and booking types already held by the timeslots repository. From
    // any other state, the tracking steps are refreshed and the whole preschedule flow restarts
    // with a proposal spinner loader.
    override fun handleClickEditSchedule(
        state: State<*>,
        event: ClickEditScheduleEvent?
    ): State<*> {
        // Every caller state must carry a ProposalStatePayload; the cast throws otherwise.
        val payload = state.statePayload as ProposalStatePayload
        return if (state is PrescheduleProposalsListState || state is ProposalsListState || state is GetProposalShowBottomSheetErrorState) {
            // handleFlowTrackerPreviousStep pops this entry to return to the list, and
            // resolveEditScheduleState removes it once a schedule is chosen.
            stateMachine.savePreviousState(CLICK_EDIT_SCHEDULE_SAVED_STATE_KEY, state)
            // Reads methods and booking types stored earlier by
            // handlePrescheduleTimeslotsMethodsResponse. If that handler has not run, the values
            // it would have set are absent.
            val presettingTimeslotsRepository = repositoriesContainer.preschedulingTimeslotsRepository
            // The payload is wrapped twice, first with true and then with the repository's
            // methods, booking types and false. The flags are positional, so their order must
            // match the constructors.
            val requestingTimeslotsStatePayload = RequestingTimeslotsStatePayload(payload, true)
            buildState(
                RequestingTimeslotsState::class.java,
                RequestingTimeslotsStatePayload(
                    requestingTimeslotsStatePayload,
                    presettingTimeslotsRepository.supportedTimeslotMethods,
                    presettingTimeslotsRepository.bookingTypes,
                    false
                ).apply {
                    // The state being built shows both origin and destination.
                    setProposalZoomType(ProposalZoomType.ORIGIN_DESTINATION)
                }
            )
        } else {
            val bookingFlowTrackerRepository = repositoriesContainer.featureToggleRepository
            // Refreshes the step tracker from the feature toggle repository before the flow
            // restarts.
            ProposalEventHandler3.updateTrackingSteps(bookingFlowTrackerRepository)
            buildState(
                StartPrescheduleFlowState::class.java,
                StartPrescheduleFlowStatePayload(
                    payload, BookingFlowStepsLoaderMode.PROPOSAL_SPINNER
                )
            )
        }
    }

    // Delegates the forward step entirely to PrescheduleStateRouter. The event is never read, so
    // handleTravelReasonError can call this with a freshly built event.
    override fun handleFlowTrackerNextStep(
        state: State<*>,
        event: FlowTrackerNextStepEvent?
    ): State<*> =
        PrescheduleStateRouter.getNextPrescheduleState(
            state, repositoriesContainer, stateMachine
        )

    // Collects one timeslots response per requested method. Once every request has answered, it
    // shows either the timeslots screen or the error state. A single unnamed method is a special
    // case that opens the timeslots screen straight away.
    override fun handlePrescheduleTimeslotsResponse(
        state: State<*>,
        event: PrescheduleTimeslotsResponseEvent?
    ): State<*> {
        // A timeslots response outside RequestingTimeslotsState throws instead of being ignored.
        if (state !is RequestingTimeslotsState) {
            throw IllegalEventInStateException(
                state, event, "PrescheduledTimeslotsResponse response is not expected in this state"
            )
        }

        val currentPayload =
            state.payload as RequestingTimeslotsStatePayload
        // Set on the shared payload before any branch. States rebuilt from currentPayload below
        // therefore carry ALL_SENT.
        currentPayload.requestPhase =
            RequestingTimeslotsStatePayload.RequestPhase.ALL_SENT

        // A single method whose name is null or empty means responses are not split per method.
        // The response is stored under the null key and the timeslots screen opens without the
        // counting below.
        if (state.payload.supportedTimeslotsMethods.size == 1) {
            val timeSlotsMethod: String? =
                state.payload.supportedTimeslotsMethods[0]
            if (timeSlotsMethod == null || timeSlotsMethod.isEmpty()) {
                val proposalStatePayload =
                    ProposalEventHandler3.resolveProposalPayload(state, stateMachine)
                val requestingTimeslotsStatePayload =
                    TimeslotsStatePayload(
                        proposalStatePayload,
                        null,
                        currentPayload.bookingTypes
                    )

                // Stores only when the new payload created a response map. A null event or payload
                // throws at the non-null assertion.
                if (null != requestingTimeslotsStatePayload.timeslotsResponses) {
                    (requestingTimeslotsStatePayload.timeslotsResponses as HashMap<String?, PrescheduledTimeslotsResponse>)[null] =
                        event?.payload!!
                }

                return buildState(
                    PrescheduleTimeslotsState::class.java,
                    requestingTimeslotsStatePayload
                )
            }
        }

        // Once any request has failed, later responses leave the state unchanged.
        return when (currentPayload.numOfTimeslotsResponseErrors) {
            // A response must name its method. A missing event, payload or method ends in
            // IllegalEventPayloadException.
            0 -> event?.payload?.timeSlotMethod?.let { timeSlotMethod ->
                with(currentPayload) {
                    val result: State<*>
                    val numberOfTimeslotsResponesArrived =
                        numOfTimeslotsResponses
                    // Example with numOfTimeslotsRequestsToMake = 3. The first response (0
                    // arrived) and the second (1 arrived) are stored and counted, and the same
                    // state is rebuilt. The third (2 arrived, 2 + 1 == 3) is stored and
                    // buildTimeslotsResultState picks the screen. Any later response falls to else
                    // and returns the state as is.
                    result = when {
                        numberOfTimeslotsResponesArrived + 1 < numOfTimeslotsRequestsToMake ->
                            run {
                                // Keyed by method name, so buildTimeslotsResultState can compare
                                // the map size with the number of requests.
                                timeslotsResponses[timeSlotMethod] = event?.payload!!
                                numOfTimeslotsResponses = numOfTimeslotsResponses + 1
                                buildState(
                                    state.javaClass, currentPayload
                                )
                            }

                        numberOfTimeslotsResponesArrived + 1 == numOfTimeslotsRequestsToMake ->
                            run {
                                timeslotsResponses[timeSlotMethod] = event?.payload!!
                                // The counter is not incremented on the last response. The result
                                // is decided from the map contents instead.
                                buildTimeslotsResultState(currentPayload)
                            }

                        else -> run { state }
                    }
                    result
                }
            }
                ?: throw IllegalEventPayloadException(
                    event,
                    event?.payload,
                    "with timeSlotMethod param",
                    "without timeSlotMethod param"
                )
            else -> state
        }
    }

    /**
     * Builds the state shown once timeslots responses arrived: the error state unless every
     * requested method answered and at least one answer has timeslot openings.
     */
    private fun buildTimeslotsResultState(payload: RequestingTimeslotsStatePayload): PrescheduleState<*> {
        // Starts from the error state, so a mismatch between the request count and the stored map
        // size ends there.
        var result = buildState(PrescheduleTimeslotsErrorState::class.java) as PrescheduleState<*>
        // Example: with 2 requests and responses keyed m1 and m2, the sizes match. If both arrived
        // keyed m1, the map holds 1 entry and the error state is kept.
        if (payload.numOfTimeslotsRequestsToMake == payload.timeslotsResponses.size) {
            val emptyResponsesCount = payload.timeslotsResponses.values.count { timeslotsResponse ->
                ListUtils.isEmpty(timeslotsResponse.timeslotOpeningTs)
            }
            // Example: 2 responses, one with empty timeslotOpeningTs per ListUtils.isEmpty.
            // emptyResponsesCount is 1, not 2, so the timeslots screen opens with both responses.
            // Only when every response is empty does the error state show.
            result = if (payload.timeslotsResponses.size == emptyResponsesCount) {
                buildState(PrescheduleTimeslotsErrorState::class.java) as PrescheduleState<*>
            } else {
                buildState(
                    PrescheduleTimeslotsState::class.java,
                    TimeslotsStatePayload(payload, payload.timeslotsResponses, payload.bookingTypes)
                ) as PrescheduleState<*>
            }
        }
        return result
    }

    // Acts only in RequestingTimeslotsMethodsState; other states come back unchanged. The
    // repository is updated before branching so later handlers can read the methods and booking
    // types. When immediate booking is allowed and this is not a rebook,
    // resolveTimeslotsMethodsState decides the next state. In every other case the preschedule
    // flow restarts with the payload's loader mode.
    override fun handlePrescheduleTimeslotsMethodsResponse(
        state: State<*>,
        event: PrescheduleTimeslotsMethodsResponseEvent?
    ): State<*> {
        return if (state is RequestingTimeslotsMethodsState) {
            val allowedBookingTypes = event?.payload?.bookingTypes
            // Stored on the singleton that handleClickEditSchedule and
            // handleClickConfirmProposalButton read later. origin is always set to "book_ride"
            // here.
            PreschedulingTimeslotsRepository.getInstance().apply {
                setSupportedTimeslotMethods(event?.payload?.supportedTimeslotsMethods)
                bookingTypes = event?.payload?.bookingTypes
                origin = "book_ride"
            }
            // Null or empty booking types count as no immediate booking and lead to the full
            // preschedule flow.
            if (!allowedBookingTypes.isNullOrEmpty() && allowedBookingTypes.contains(
                    BookingTypeEnum.IMMEDIATE
                )
            ) {
                if (!state.payload.isRebook) {
                    resolveTimeslotsMethodsState(state)
                } else {
                    buildState(
                        StartPrescheduleFlowState::class.java,
                        StartPrescheduleFlowStatePayload(
                            state.statePayload,
                            state.payload.bookingFlowStepsLoaderMode
                        )
                    )
                }
            } else {
                buildState(
                    StartPrescheduleFlowState::class.java,
                    StartPrescheduleFlowStatePayload(
                        state.statePayload,
                        state.payload.bookingFlowStepsLoaderMode
                    )
                )
            }
        } else state
    }

    // Releases the two requesting states. It moves their request phase to the matching send phase
    // and rebuilds the same state class with that payload. Any other state ignores the event.
    override fun handleGetCityResponse(state: State<*>, event: GetCityResponseEvent?): State<*> {
        if (state is RequestingTimeslotsMethodsState) {
            val statePayload = state.statePayload as RequestingTimeslotsMethodsStatePayload
            statePayload.requestPhase =
                RequestingTimeslotsMethodsStatePayload.RequestPhase.SEND_TIMESLOTS_METHODS
            return buildState(state.javaClass, statePayload)
        } else if (state is RequestingTimeslotsState) {
            val statePayload = state.statePayload as RequestingTimeslotsStatePayload
            statePayload.requestPhase =
                RequestingTimeslotsStatePayload.RequestPhase.SEND_TIMESLOTS
            return buildState(state.javaClass, statePayload)
        }

        return state
    }

    // The state must be a PrescheduleState with a PrescheduleStatePayload; the cast throws
    // otherwise. The payload moves to the extra passengers screen unchanged.
    override fun handlePrescheduleExtraPassengersResponse(
        state: State<*>,
        event: PrescheduleExtraPassengersResponseEvent?
    ): State<*> =
        buildState(
            PrescheduleExtraPassengersState::class.java,
            (state as PrescheduleState<*>).payload as PrescheduleStatePayload
        )

    // Back on the confirmation screen acts like pressing done, which resets the pickup. Everywhere
    // else it acts as the cancel button, so the back rules for other screens live in
    // handleClickCancelPrescheduleProposalButton.
    override fun handleClickActivityBackButton(
        state: State<*>,
        event: ClickActivityBackButtonEvent?
    ): State<*> =
        if (state is PrescheduleConfirmationState) {
            handleClickPrescheduleConfirmationDone(
                state, buildEvent(ClickPrescheduleConfirmationDoneEvent::class.java)
            )
        } else {
            handleClickCancelPrescheduleProposalButton(
                state, buildEvent(ClickCancelPrescheduleProposalButtonEvent::class.java)
            )
        }

    // A state saved by handleClickEditSchedule takes priority and is rebuilt with the current
    // expiry flag. An expiry noticed while editing the schedule therefore carries back to the
    // proposals list. With nothing saved, PrescheduleStateRouter chooses the previous or cancel
    // state.
    override fun handleFlowTrackerPreviousStep(
        state: State<*>,
        event: FlowTrackerPreviousStepEvent?
    ): State<*> {
        val payload = state.payload as ProposalStatePayload
        // Whatever is saved under this key must be a ProposalState, or the cast throws. Null means
        // nothing was saved.
        val savedState = stateMachine.popSavedPreviousStateByKey(
            CLICK_EDIT_SCHEDULE_SAVED_STATE_KEY
        ) as ProposalState<*>?

        if (savedState != null) {
            savedState.payload.isProposalExpired = payload.isProposalExpired
            return buildState(savedState::class.java, savedState.payload)
        }
        return PrescheduleStateRouter.getNextCancelOrStepState(
            state, repositoriesContainer, stateMachine
        )
    }

    // On the proposals list, or on an open cancel confirmation, an alert payload is set and the
    // confirmation state is built to ask the user. Step screens step back. The requesting states
    // first cancel outstanding proposal-related requests and then step back. Any other state is
    // unchanged.
    override fun handleClickCancelPrescheduleProposalButton(
        state: State<*>,
        event: ClickCancelPrescheduleProposalButtonEvent?
    ): State<*> {
        if (state is PrescheduleProposalsListState || state is ConfirmCancelPrescheduledProposalState) {
            val proposalStatePayload =
                ProposalEventHandler3.resolveProposalPayload(state, stateMachine)
            proposalStatePayload.corePayload.setAlertDialogPayload(
                ProposalEventHandler3.buildCancelledAlertPayload()
            )
            return buildState(
                ConfirmCancelPrescheduledProposalState::class.java, proposalStatePayload
            )
        } else if (state is IPrescheduleStepState<*>) {
            return handleFlowTrackerPreviousStep(
                state, buildEvent(FlowTrackerPreviousStepEvent::class.java)
            )
        } else if (state is RequestingTimeslotsMethodsState || state is RequestingTimeslotsState || state is RequestingTravelReasonState || state is RequestingExtraPassengersState || state is RequestingValidatePrescheduledRideState) {
            repositoriesContainer.proposalsRepository.cancelAllProposalRelatedRequests()
            return handleFlowTrackerPreviousStep(
                state, buildEvent(FlowTrackerPreviousStepEvent::class.java)
            )
        }

        return state
    }

    // Starts a return trip. An idle payload built from the current core payload gets origin and
    // destination swapped. If a manually selected destination polygon is present, the polygon is
    // requested first. Otherwise the tracking steps are refreshed and the preschedule flow
    // restarts with an origin-destination zoom.
    override fun handleClickBookReturn(
        state: State<*>,
        event: ClickBookReturnEvent?
    ): State<*> {
        val payload = state.payload as ProposalStatePayload
        val payloadForState = IdleStatePayload(payload.corePayload)
        swapOriginAndDestinationPayload(payloadForState)
        return if (payloadForState.corePayload.destinationManuallySelectedPolygon != null) {
            buildState(
                RequestingManualSelectionDestinationPolygonState::class.java, payloadForState
            )
        } else {
            val bookingFlowTrackerRepository = repositoriesContainer.featureToggleRepository
            ProposalEventHandler3.updateTrackingSteps(bookingFlowTrackerRepository)

            // This branch requires a PrescheduleState whose payload is a PrescheduleStatePayload;
            // the casts throw otherwise.
            val startPrescheduleFlowPayload = StartPrescheduleFlowStatePayload(
                (state as PrescheduleState<*>).statePayload as PrescheduleStatePayload,
                (state.payload as PrescheduleStatePayload).bookingFlowStepsLoaderMode
            )

            startPrescheduleFlowPayload.setProposalZoomType(ProposalZoomType.ORIGIN_DESTINATION)
            buildState(StartPrescheduleFlowState::class.java, startPrescheduleFlowPayload)
        }
    }

    // Only flags the proposal as expired and rebuilds the same state class, so the screen stays.
    // handleFlowTrackerPreviousStep and handleOnPrescheduleMultiLegClosed copy this flag onto the
    // states they restore.
    override fun handleTimeSlotsProposalExpired(
        state: State<*>,
        event: OnTimeSlotsProposalExpiredEvent
    ): State<*> {
        val prescheduleStatePayload = (state as PrescheduleState<*>)
            .payload as PrescheduleStatePayload
        prescheduleStatePayload.isProposalExpired = true
        return stateMachine.buildState(State.builder(state::class.java).setPayload(prescheduleStatePayload))
    }

    // Same flag-and-rebuild as handleTimeSlotsProposalExpired, applied to the cancel confirmation
    // screen.
    override fun handleConfirmCancelPrescheduledProposalStateExpired(
        state: State<*>,
        event: OnConfirmCancelPrescheduledProposalStateExpiredEvent
    ): State<*> {
        val prescheduleStatePayload = (state as PrescheduleState<*>)
            .payload as PrescheduleStatePayload
        prescheduleStatePayload.isProposalExpired = true
        return stateMachine.buildState(
            State.builder(state::class.java).setPayload(prescheduleStatePayload)
        )
    }

    // Returns to the proposals list saved by handleClickConfirmProposalButton before the multileg
    // screen opened, and carries the expiry flag across. With nothing saved,
    // PrescheduleProposalsListState is built with setReuseLastState(true).
    override fun handleOnPrescheduleMultiLegClosed(
        state: State<*>,
        event: OnPrescheduleMultiLegClosedEvent
    ): State<*> {
        val prescheduleStatePayload = (state as PrescheduleState<*>)
            .payload as PrescheduleStatePayload
        // The saved entry is cast to PrescheduleProposalsListState, so any other saved state type
        // throws here.
        val savedState = stateMachine.popSavedPreviousStateByKey(
            CLICK_CONFIRM_PROPOSAL_SAVED_STATE_KEY
        ) as PrescheduleProposalsListState?
        return if (null != savedState) {
            savedState.payload.isProposalExpired = prescheduleStatePayload.isProposalExpired
            buildState(savedState::class.java, savedState.payload)
        } else {
            stateMachine.buildState(
                State.builder(PrescheduleProposalsListState::class.java)
                    .setReuseLastState(true)
            )
        }
    }

    // Closing the multileg proposal leaves the preschedule flow and restores the idle state.
    override fun handleOnPrescheduleMultiLegCloseProposal(
        state: State<*>,
        event: OnPrescheduleMultiLegCloseProposalEvent
    ): State<*> = restorePreviousIdleState(state)

    // Both bus station dialog buttons restore the idle state; the handler does not branch on the
    // choice.
    override fun handleClickPrescheduleBusStationDialogPositiveButton(
        state: State<*>, event: ClickPrescheduleBusStationDialogPositiveButtonEvent
    ): State<*> = restorePreviousIdleState(state)

    override fun handleClickPrescheduleBusStationDialogNegativeButton(
        state: State<*>, event: ClickPrescheduleBusStationDialogNegativeButtonEvent
    ): State<*> = restorePreviousIdleState(state)

    // Resetting to the destination from the multileg screen also restores the idle state.
    override fun handleOnPrescheduleMultiLegResetToDestination(
        state: State<*>, event: OnPrescheduleMultiLegResetToDestinationEvent
    ): State<*> = restorePreviousIdleState(state)

    // Accepting a multileg proposal skips validation and goes straight to the payment nonce
    // request with the current payload.
    override fun handleOnPrescheduleMultiLegAcceptProposal(
        state: State<*>, event: OnPrescheduleMultiLegAcceptProposalEvent
    ): State<*> {
        return stateMachine.buildState(
            State.builder(PrescheduleRequestingPaymentNonceState::class.java)
                .setPayload(state.payload)
        )
    }

    // Requesting another proposal goes through resolveEditScheduleState. For
    // PrescheduleMultilegProposalState, that starts validation without checking the stored
    // schedule.
    override fun handleOnPrescheduleMultiLegRequestProposal(
        state: State<*>, event: OnPrescheduleMultiLegRequestProposalEvent
    ): State<*> = resolveEditScheduleState(state)

    // Reached from the done button and, on the confirmation screen, from the back button. Both
    // reset the pickup with true.
    override fun handleClickPrescheduleConfirmationDone(
        state: State<*>,
        event: ClickPrescheduleConfirmationDoneEvent
    ): State<*> = resetPickup(state, true)

    /**
     * Resolves the state to move to once the schedule is set from the current state.
     *
     * Clears the saved edit-schedule state first, then:
     * 1.  If the current state is PrescheduleMultilegProposalState, startValidationState is called.
     * 2.  If the current state is OnDemandExtraPassengersState, RequestingProposalState is built.
     * 3.  If the ride schedule or its start time is null, RequestingProposalState is built.
     * 4.  Otherwise, startValidationState is called.
     *
     * @param state The current State object.
     * @return The resolved state.
     */
    private fun resolveEditScheduleState(state: State<*>): State<*> {
        // Once a schedule is set, the edit-schedule return point is dropped. A later back step
        // then finds nothing saved and goes through PrescheduleStateRouter instead of the old
        // list.
        stateMachine.removeSavedPreviousStateByKey(CLICK_EDIT_SCHEDULE_SAVED_STATE_KEY)
        val proposalStatePayload = state.statePayload as ProposalStatePayload
        return if (state !is PrescheduleMultilegProposalState) {
            if (state is OnDemandExtraPassengersState) {
                buildState(
                    RequestingProposalState::class.java, proposalStatePayload
                )
            } else if (repositoriesContainer.rideScheduleRepository.rideSchedule == null) {
                buildState(
                    RequestingProposalState::class.java, proposalStatePayload
                )
            } else {
                if (repositoriesContainer.rideScheduleRepository.rideSchedule.startTime == null) {
                    buildState(
                        RequestingProposalState::class.java, proposalStatePayload
                    )
                } else startValidationState(proposalStatePayload)
            }
        } else startValidationState(proposalStatePayload)
    }

    /**
     * Marks the loader step completed and builds the [RequestingValidatePrescheduledRideState]
     * with the stored ride schedule and the selected timeslot method.
     *
     * @param proposalStatePayload The current payload containing details about the proposal.
     * @return A new [State] that represents the state for requesting the validation of the pre-scheduled ride.
     */
    private fun startValidationState(proposalStatePayload: ProposalStatePayload): State<*> {
        // LOADER is marked completed here and removed again in
        // handleValidatePreschedulesRideResponse when the validation response arrives.
        BookingFlowStepTrackerHolder.getInstance().markCompleted(BookingFlowTrackingStep.LOADER.name)
        // Read at call time. resolveTimeslotsMethodsState saves a schedule just before calling,
        // while the multileg path passes whatever is stored.
        val rideSchedule = repositoriesContainer.rideScheduleRepository.rideSchedule
        val payload = RequestingValidatePrescheduledRideStatePayload(
            proposalStatePayload,
            rideSchedule,
            PreschedulingTimeslotsRepository.getInstance().selectedTimeslotMethod
        )
        return buildState(
            RequestingValidatePrescheduledRideState::class.java, payload
        )
    }

    // Rebuilds the validation state after the request is sent, with a map move pending and an
    // origin-destination zoom.
    override fun handleValidatePrescheduledRideRequestSent(
        state: State<*>, event: ValidatePrescheduledRideRequestSentEvent?
    ): State<*> = buildState(
        RequestingValidatePrescheduledRideState::class.java,
        ProposalEventHandler3.resolveProposalPayload(state, stateMachine)
            .setPendingMapMove(true)
            .setProposalZoomType(ProposalZoomType.ORIGIN_DESTINATION)
    )

    // Clears the LOADER completion set in startValidationState, then hands the response to the
    // processing state. The event must be non-null; event!! throws otherwise.
    override fun handleValidatePreschedulesRideResponse(
        state: State<*>, event: ValidatePreschedulesRideResponseEvent?
    ): State<*> {
        BookingFlowStepTrackerHolder.getInstance().removeCompleted(BookingFlowTrackingStep.LOADER.name)
        val proposalStatePayload = ProposalEventHandler3.resolveProposalPayload(state, stateMachine)
        val validatePrescheduledRidePayload =
            ProcessingValidatePrescheduleRideResponseStatePayload(
                proposalStatePayload, event!!.payload
            ).setValidatePrescheduledRideResponse(event.payload)
        return buildState(
            ProcessingValidatePrescheduleRideResponseState::class.java,
            validatePrescheduledRidePayload
        )
    }

    // Opens the proposals list for the validated proposal. The proposal and zoom timers start, an
    // origin-destination map move is pending, and the event's proposal becomes the selected one.
    override fun handleValidatePrescheduledRideResponseProcessed(
        state: State<*>, event: ValidatePrescheduledRideResponseProcessedEvent?
    ): State<*> {
        val propertyState = (state as PrescheduleState<*>).payload as PrescheduleStatePayload
        propertyState.setIsStartProposalTimer(true)
            .setStartZoomChangeTimer(true)
            .setPendingMapMove(true)
            .setProposalZoomType(ProposalZoomType.ORIGIN_DESTINATION)
        propertyState.setSelectedProposalContainer(event?.payload)

        // A null payload leaves the markers untouched. Each marker is set only when its location
        // converts to a map LatLng.
        event?.payload?.let { proposalContainer ->
            GeoUtils.toGoogleLatLngFromLatLng(proposalContainer.proposal.rideInfo.dropoff?.location?.latlng)
                ?.let { propertyState.setMarker(MarkerType.DROPOFF_MARKER, it) }
            GeoUtils.toGoogleLatLngFromLatLng(proposalContainer.proposal.rideInfo.pickup?.location?.latlng)
                ?.let { propertyState.setMarker(MarkerType.PICKUP_MARKER, it) }
        }

        return buildState(PrescheduleProposalsListState::class.java, propertyState)
    }

    // When the zoom timer started in handleValidatePrescheduledRideResponseProcessed ends, the
    // timer flag is cleared. The map then moves from the origin-destination zoom to the
    // origin-pickup zoom, and the state class stays the same.
    override fun handlePrescheduleProposalZoomTimerFinished(
        state: State<*>, event: PrescheduleProposalZoomTimerFinishedEvent?
    ): State<*> {
        val propertyState = (state as PrescheduleState<*>).payload as PrescheduleStatePayload
        return stateMachine.buildState(
            State.builder(state::class.java).setPayload(
                propertyState.setStartZoomChangeTimer(false)
                    .setPendingMapMove(true)
                    .setProposalZoomType(
                        ProposalZoomType.ORIGIN_PICKUP
                    )
            )
        )
    }

    // Routing order: multileg proposals open the multileg screen after saving the list state.
    // Public transport without the WFR flag opens the bus station dialog. Otherwise, bookings that
    // allow immediate booking store a schedule and go to immediate accept, and the rest go to the
    // payment nonce request.
    override fun handleClickConfirmProposalButton(
        state: State<*>,
        event: ClickConfirmProposalButtonEvent
    ): State<*> {
        val payload = state.payload
        val addressTracker = RecentAddressTracker
        addressTracker.recordPayloadAddresses(state, repositoriesContainer)

        // Example: proposalType "multi_providers" makes isMultileg true even for a public
        // transport supplier, so the multileg screen wins over the bus station dialog.
        val isMultileg =
            event.payload.proposal.proposalType.let { proposalType ->
                "multi_leg_public_transportation" == proposalType || "multi_providers" == proposalType
            }

        val isPublicTransportation = RideSupplier.PUBLIC_TRANSPORT == event.payload.rideSupplier
        val isShowPublicTransportWfr = event.payload.isShowPublicTransportWfr
        val isBusStationReminderRequired = isPublicTransportation && !isShowPublicTransportWfr

        addressTracker.recordPayloadAddresses(state, repositoriesContainer)
        val preschedulePayload = ProposalEventHandler3.resolveProposalPayload(state, stateMachine)
            .setSelectedProposalContainer(event.payload)
        // Cleared on confirm. handleOnPrescheduleMultiLegClosed later copies this flag onto the
        // restored list.
        preschedulePayload.isProposalExpired = false

        if (isBusStationReminderRequired || isMultileg) {
            if (isMultileg) {
                // Saved so that handleOnPrescheduleMultiLegClosed can return to this state.
                // Listeners are forced to be notified unless the multileg screen is already
                // showing.
                stateMachine.savePreviousState(CLICK_CONFIRM_PROPOSAL_SAVED_STATE_KEY, state)
                return stateMachine.buildState(
                    State.builder(PrescheduleMultilegProposalState::class.java)
                        .setPayload(preschedulePayload)
                        .setForceNotifyListeners(state !is PrescheduleMultilegProposalState)
                )
            }

            // The bus station dialog; both of its buttons restore the idle state.
            return stateMachine.buildState(
                State.builder(PrescheduleBusStationDialogState::class.java)
                    .setPayload(ProposalEventHandler3.resolveProposalPayload(state, stateMachine))
            )
        }

        // Example: booking types containing only IMMEDIATE give the stored schedule, or a new one,
        // recurring type OT before it is saved. IMMEDIATE plus other types saves the schedule with
        // its type unchanged.
        return if (PreschedulingTimeslotsRepository.getInstance().containsImmediateBookingType()) {
            val rideSchedule = repositoriesContainer.rideScheduleRepository.rideSchedule
                ?: RideSchedule()
            if (PreschedulingTimeslotsRepository.getInstance().isOnlyImmediateBookingType()) {
                rideSchedule.setRecurringSeriesType(RecurringType.OT)
            }
            repositoriesContainer.rideScheduleRepository.save(rideSchedule)
            buildState(
                RequestingImmediateAcceptPrescheduleProposalState::class.java, payload
            )
        } else buildState(
            PrescheduleRequestingPaymentNonceState::class.java, payload
        )
    }

    // Stores the nonce from the event, which may be null, on the current payload before requesting
    // acceptance. state.statePayload must be a PrescheduleStatePayload.
    override fun handlePreschedulePaymentNonceResponse(
        state: State<*>,
        event: PreschedulePaymentNonceResponseEvent?
    ): State<*> {

        // Save payment nonce
        val paymentNonce = event?.payload
        val propertyState = (state.statePayload as PrescheduleStatePayload)
        propertyState.setNonceDetails(paymentNonce)
        return stateMachine.buildState(
            State.builder(RequestingAcceptPrescheduleProposalState::class.java)
                .setPayload(propertyState)
        )
    }

    // Setting timeslots uses the same resolution as a multileg re-request.
    override fun handleSetTimeSlotsButtonClick(
        state: State<*>, event: SetTimeSlotsButtonClickEvent?
    ): State<*> = resolveEditScheduleState(state)

    // Cancelling from the searching-for-driver screen restores the idle state.
    override fun handleSearchingForDriverCancelProposal(
        state: State<*>, event: SearchingForDriverCancelProposalEvent
    ): State<*> = restorePreviousIdleState(state)

    // Acts only for preschedule states; others are returned unchanged. The bottom map padding is
    // set from the event's zoom level. If a pickup marker exists, a camera update centred on it at
    // zoom 17 is attached to the event's payload. The state is then rebuilt with the padded
    // payload.
    override fun handleSearchingForDriverScreenOpen(
        state: State<*>, event: SearchingForDriverScreenOpenEvent?
    ): State<*> {
        if (state is PrescheduleState<*>) {
            val mapCameraUpdateEvent = event?.payload
            val proposalStatePayload =
                ProposalEventHandler3.resolveProposalPayload(state, stateMachine)
            proposalStatePayload.setMapPadding(
                DimensionType.BOTTOM, event?.payload?.zoomLevel
            )
            proposalStatePayload.getMarker(MarkerType.PICKUP_MARKER)?.let {
                val cameraUpdate = CameraUpdateFactory.newCameraPosition(
                    CameraPosition.Builder().target(it).zoom(17f).build()
                )
                // The animation uses DEFAULT_ANIMATION_TIME_MS, which is 400.
                val payload = MapCameraUpdatePayload(cameraUpdate, DEFAULT_ANIMATION_TIME_MS)
                mapCameraUpdateEvent?.updateMapCameraUpdatePayload(payload)
            }
            // The payload is posted on the application event bus even when there is no pickup
            // marker. In that case it carries no camera update set here.
            ViaRiderApplication.getInstance().also {
                it.eventBus.post(mapCameraUpdateEvent)
            }

            return buildState(state.javaClass, proposalStatePayload)
        } else {
            return state
        }
    }

    // When the screen finishes opening, the map is padded again and moved back to the
    // origin-destination zoom. The cast requires a PrescheduleState.
    override fun handleSearchingForDriverScreenOpenFinished(
        state: State<*>, event: SearchingForDriverScreenOpenFinishedEvent?
    ): State<*> {
        val searchingForDriverState = state as PrescheduleState<*>
        val propertyState =
            ProposalEventHandler3.resolveProposalPayload(searchingForDriverState, stateMachine)
        propertyState.setPendingMapMove(true)
        propertyState.setMapPadding(
            DimensionType.BOTTOM, event?.payload?.zoomLevel
        )
        propertyState.setProposalZoomType(ProposalZoomType.ORIGIN_DESTINATION)
        return buildState(state::class.java, propertyState)
    }

    // A travel reason answer moves the same payload on to the details screen. In other states the
    // response is ignored.
    override fun handlePrescheduleTravelReasonResponse(
        state: State<*>, event: PrescheduleTravelReasonResponseEvent?
    ): State<*> = when (state) {
        is RequestingTravelReasonState -> {
            val travelReasonPayload =
                (state as PrescheduleState<*>).payload as PrescheduleStatePayload
            buildState(
                PrescheduleDetailsState::class.java, travelReasonPayload
            )
        }

        else -> state
    }

    // A travel reason error shows no error screen. While the step tracker is not finished the flow
    // moves forward; once it is finished, it steps back.
    override fun handleTravelReasonError(
        state: State<*>, event: TravelReasonErrorEvent?
    ): State<*> {
        if (!BookingFlowStepTrackerHolder.getInstance().isFinished()) {
            return handleFlowTrackerNextStep(state, FlowTrackerNextStepEvent())
        }
        return handleFlowTrackerPreviousStep(state, FlowTrackerPreviousStepEvent())
    }

    // Acts only from IdleState. Origin, destination and pickup are rebuilt from the stored ride
    // info, falling back to the event payload, and the flow goes straight to acceptance with the
    // payload pending assignment. If origin or destination is missing, the idle state is kept.
    override fun handleHbSearchingForDriver(
        state: State<*>, event: HbSearchingForDriverEvent
    ): State<*> {
        return when (state) {
            is IdleState -> {
                    val repositoriesContainer: RepositoriesContainer = RepositoriesContainer.getInstance()
                    val rideInfo = repositoriesContainer.rideInfoRepository.rideInfo

                    val idleState = (state as IdleState).payload as IdleStatePayload

                    // Each value prefers rideInfoRepository. Pickup falls back to the event's
                    // origin.
                    val originLatLng = rideInfo?.origin?.latlng ?: event.payload?.origin?.latlng
                    val destinationLatLng = rideInfo?.destination?.latlng ?: event.payload?.destination?.latlng
                    val pickupLatLng = rideInfo?.pickup?.location?.latlng ?: event.payload?.origin?.latlng

                    // Example: with no ride info and an event origin that has geocodedAddress set,
                    // that address fills all three AddressEntity fields. If every source is null,
                    // the entities hold null.
                    val originDescription = rideInfo?.origin?.shortDescription
                        ?: rideInfo?.origin?.geocodedAddress
                        ?: event.payload?.origin?.geocodedAddress
                    val destinationDescription = rideInfo?.destination?.shortDescription
                        ?: rideInfo?.destination?.geocodedAddress
                        ?: event.payload?.destination?.geocodedAddress

                    idleState.originAddress =
                        AddressEntity(originDescription, originDescription, originDescription)
                    idleState.destinationAddress =
                        AddressEntity(destinationDescription, destinationDescription, destinationDescription)

                    idleState.originLatLng = originLatLng
                    idleState.destinationLatLng = destinationLatLng

                    // Both coordinates must be known. The address and coordinate assignments above
                    // are already on the idle payload even when this check fails.
                    if (idleState.originLatLng != null && idleState.destinationLatLng != null) {
                        val preschedulingFlowPayload =
                            PrescheduleStatePayload(ProposalStatePayload(idleState.corePayload))
                        preschedulingFlowPayload.isPendingForAssignment = true

                        // The pickup zoom is chosen only when a pickup marker can be placed.
                        GeoUtils.toGoogleLatLngFromLatLng(pickupLatLng)?.let { googleLatLng: com.google.android.gms.maps.model.LatLng ->
                            preschedulingFlowPayload.setMarker(MarkerType.PICKUP_MARKER, googleLatLng)
                            preschedulingFlowPayload.setProposalZoomType(ProposalZoomType.PICKUP)
                        }

                        // Same immediate-booking split as the end of
                        // handleClickConfirmProposalButton, but no ride schedule is saved here.
                        if (PreschedulingTimeslotsRepository.getInstance().containsImmediateBookingType()) {
                            buildState(
                                RequestingImmediateAcceptPrescheduleProposalState::class.java, preschedulingFlowPayload
                            )
                        } else {
                            buildState(
                                RequestingAcceptPrescheduleProposalState::class.java, preschedulingFlowPayload
                            )
                        }
                    } else {
                        state
                    }

            }

            else -> state
        }
    }

    /**
     * Swaps the origin and destination of a ride.
     *
     * Swaps the addresses, locations, manually-selected flags and origin/destination markers
     * in the payload's core payload, marks the payload ready for a proposal and swaps the
     * pickup and dropoff notes.
     *
     * @param payload The [IdleStatePayload] containing the current origin and destination information.
     */
    private fun swapOriginAndDestinationPayload(payload: IdleStatePayload) {
        // These values are read before any setter runs, because the setters overwrite the fields
        // they come from. Both coordinates must be set, since reading lat on a null value throws.
        val originAddress = payload.originAddress
        val destinationAddress = payload.destinationAddress
        val originLatLng = payload.originLatLng
        val originManuallySelected = payload.corePayload.isOriginManuallySelected
        val originMarker = payload.corePayload.getMarker(MarkerType.ORIGIN_MARKER)
        val destinationMarker = payload.corePayload.getMarker(MarkerType.DESTINATION_MARKER)
        payload.corePayload.apply {
            setOriginAddress(destinationAddress)
            setDestinationAddress(originAddress)
            // destinationLatLng is read here, before setDestinationLatLng on the next line
            // replaces it. New LatLng objects are built from lat and lng.
            setOriginLatLng(LatLng(payload.destinationLatLng.lat, payload.destinationLatLng.lng))
            setDestinationLatLng(LatLng(originLatLng.lat, originLatLng.lng))
            setIsOriginManuallySelected(isDestinationManuallySelected)
            setIsDestinationManuallySelected(originManuallySelected)
            // Only the origin and destination markers are set again after clearMarkers, and they
            // are swapped.
            clearMarkers()
            setMarker(MarkerType.ORIGIN_MARKER, destinationMarker)
            setMarker(MarkerType.DESTINATION_MARKER, originMarker)
        }
        payload.isReadyForProposal = true
        // Notes are held in a repository outside the payload, so they are swapped separately.
        val notesRepository = repositoriesContainer.notesRepository
        val pickupNotes = notesRepository.pickupNotes
        val dropoffNotes = notesRepository.dropoffNotes
        notesRepository.pickupNotes = dropoffNotes
        notesRepository.dropoffNotes = pickupNotes
    }

    // TextUtils.isEmpty treats null as empty, so a null response also takes the else branch, and
    // response!! is reached only with a non-null response.
    override fun handleAcceptPrescheduleProposalResponse(
        state: State<*>,
        event: AcceptPrescheduleProposalResponseEvent?
    ): State<*> {
        val response = event?.payload

        return if ((state is PrescheduleState<*>) && !TextUtils.isEmpty(response?.title)) {
            // A response with a title is shown on the confirmation screen.
            val statePayload = ProposalEventHandler3.resolveProposalPayload(state, stateMachine)
            buildState(
                PrescheduleConfirmationState::class.java,
                PrescheduleConfirmationStatePayload(
                    statePayload, response!!
                )
            )

        } else {
            // Clear the stored ride schedule and move to the confirmed state.
            RepositoriesContainer.getInstance().apply {
                rideScheduleRepository.clear()
            }
            buildState(PrescheduleRideConfirmedState::class.java, state.payload)
        }
    }

    // Used when immediate booking is allowed and the flow is not a rebook. SCHEDULE is removed
    // from the tracker and marked completed, and a one-time (OT) schedule is saved. If removing
    // SCHEDULE leaves one step, PROPOSALS is removed and completed too. If the flow was on some
    // step other than PROPOSALS, it restarts with LOADER uncompleted; otherwise validation starts
    // directly.
    open fun resolveTimeslotsMethodsState(state: RequestingTimeslotsMethodsState): State<*> {
        val bookingFlowStepTrackerInstance =
            BookingFlowStepTrackerHolder.getInstance()
        // Read before removeStep, so it names the step the flow was on before SCHEDULE was
        // removed.
        val currentTrackingStepName = BookingFlowStepTrackerHolder.getInstance().getCurrentStep()
        bookingFlowStepTrackerInstance.removeStep(BookingFlowTrackingStep.SCHEDULE.name)
        // Example: steps SCHEDULE and PROPOSALS leave a count of 1 after removal, so PROPOSALS
        // goes as well. Three steps leave 2, and PROPOSALS stays.
        if (bookingFlowStepTrackerInstance.getStepCount() == 1) {
            bookingFlowStepTrackerInstance.removeStep(BookingFlowTrackingStep.PROPOSALS.name)
            bookingFlowStepTrackerInstance.markCompleted(BookingFlowTrackingStep.PROPOSALS.name)
        }
        bookingFlowStepTrackerInstance.markCompleted(BookingFlowTrackingStep.SCHEDULE.name)

        // Saved before either branch returns.
        val schedule = RideSchedule()
        schedule.setRecurringSeriesType(RecurringType.OT)
        RideScheduleRepository.getInstance().save(schedule)

        // Example: a current step of SCHEDULE is neither null nor PROPOSALS, so the flow restarts.
        // A current step of PROPOSALS, or none, starts validation.
        if (!(currentTrackingStepName == null || currentTrackingStepName == BookingFlowTrackingStep.PROPOSALS.name)) {
            bookingFlowStepTrackerInstance.removeCompleted(BookingFlowTrackingStep.LOADER.name)
            val payload = state.statePayload
            return buildState(
                StartPrescheduleFlowState::class.java,
                StartPrescheduleFlowStatePayload(
                    payload, (state.payload as RequestingTimeslotsMethodsStatePayload)
                        .bookingFlowStepsLoaderMode
                )
            )
        }

        val payload = state.statePayload as ProposalStatePayload
        return startValidationState(payload)
    }

    // A legacy pickup reset behaves like the confirmation done button.
    override fun handleLegacyResetPickup(
        state: State<*>,
        event: LegacyResetPickupEvent
    ): State<*> = resetPickup(state, true)

    // A legacy dropoff reset restores the idle state.
    override fun handleLegacyResetDropoff(
        state: State<*>,
        event: LegacyResetDropoffEvent
    ): State<*> = restorePreviousIdleState(state)

    companion object {
        // Key for the list or error state saved by handleClickEditSchedule.
        // handleFlowTrackerPreviousStep reads it, and resolveEditScheduleState removes it.
        private const val CLICK_EDIT_SCHEDULE_SAVED_STATE_KEY =
            "via.rider.statemachine.eventhandlers.ProposalEventHandler.CLICK_EDIT_SCHEDULE_SAVED_STATE_KEY"

        // Key for the state saved before the multileg screen opens;
        // handleOnPrescheduleMultiLegClosed reads it.
        private const val CLICK_CONFIRM_PROPOSAL_SAVED_STATE_KEY =
            "via.rider.statemachine.eventhandlers.ProposalEventHandler.CLICK_CONFIRM_PROPOSAL_SAVED_STATE_KEY"

        // Animation duration passed with the pickup camera update in
        // handleSearchingForDriverScreenOpen.
        private const val DEFAULT_ANIMATION_TIME_MS = 400
    }

    // Declares the explicit state-event pairs. They cover back presses on several preschedule
    // screens, city responses in the two requesting states, confirm on the proposals list, and the
    // legacy resets in both accept states.
    override fun getHandledStateEventPairs(): MutableList<StateEventPair> = mutableListOf(
        StateEventPair(
            RequestingTimeslotsMethodsState::class.java, GetCityResponseEvent::class.java
        ),
        StateEventPair(
            RequestingTimeslotsState::class.java, GetCityResponseEvent::class.java
        ),
        StateEventPair(
            RequestingTimeslotsMethodsState::class.java,
            ClickActivityBackButtonEvent::class.java
        ),
        StateEventPair(
            PrescheduleProposalsListState::class.java,
            ClickActivityBackButtonEvent::class.java
        ),
        StateEventPair(
            PrescheduleTimeslotsState::class.java,
            ClickActivityBackButtonEvent::class.java
        ),
        StateEventPair(
            PrescheduleExtraPassengersState::class.java,
            ClickActivityBackButtonEvent::class.java
        ),
        StateEventPair(
            PrescheduleDetailsState::class.java, ClickActivityBackButtonEvent::class.java
        ),
        StateEventPair(
            PrescheduleConfirmationState::class.java,
            ClickActivityBackButtonEvent::class.java
        ),
        StateEventPair(
            PrescheduleProposalsListState::class.java,
            ClickConfirmProposalButtonEvent::class.java
        ),
        StateEventPair(
            RequestingValidatePrescheduledRideState::class.java,
            ClickActivityBackButtonEvent::class.java
        ),
        StateEventPair(
            RequestingTravelReasonState::class.java, ClickActivityBackButtonEvent::class.java
        ),
        StateEventPair(
            RequestingImmediateAcceptPrescheduleProposalState::class.java,
            LegacyResetDropoffEvent::class.java
        ),
        StateEventPair(
            RequestingImmediateAcceptPrescheduleProposalState::class.java,
            LegacyResetPickupEvent::class.java
        ),
        StateEventPair(
            RequestingAcceptPrescheduleProposalState::class.java,
            LegacyResetPickupEvent::class.java
        ),
        StateEventPair(
            RequestingAcceptPrescheduleProposalState::class.java,
            LegacyResetDropoffEvent::class.java
        )
    )

    // The handled event classes come from PrescheduleEventRouter for this instance. The cast to
    // the list type is unchecked.
    override fun getHandledEvents(): List<Class<out Event<*>>> =
        PrescheduleEventRouter.getHandledEventClasses(this) as List<Class<out Event<*>>>

    // Dispatch is delegated to PrescheduleEventRouter. This class never switches on the event type
    // itself, and the signature allows a null result.
    override fun handleEvent(state: State<*>?, event: Event<*>?): State<*>? =
        PrescheduleEventRouter.dispatchEvent(this, state, event)
}
