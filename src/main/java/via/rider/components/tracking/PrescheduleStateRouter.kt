/*
 * Picks the next state-machine state for the preschedule booking flow, either moving forward or
 * going back and cancelling, from the booking-flow step tracker singleton, feature toggles and the
 * current state's payload. Both public entry points first choose a step name and then hand it to
 * nextPrescheduleState, which maps it to a requesting state built by the state machine through
 * buildState. Each entry point sets the tracker's finished flag last: true after a back or cancel
 * move, false after a forward move. Moving forward from the extra passengers step also swaps the
 * cached plus-one types and logs the change through logPlusOneTypesChange and
 * logPaxChangeAnalytics. Some branches also change shared repository singletons, namely the
 * timeslots and ride schedule repositories.
 */
package via.rider.components.tracking

import android.text.TextUtils
import com.mparticle.MParticle
import via.rider.eventbus.event.PlusOneTypesEvent
import via.rider.frontend.entity.rider.PlusOneType
import via.rider.infra.analytics.AnalyticsLogger
import via.rider.infra.utils.ListUtils
import via.rider.callbacks.CorePayloadProvider
import via.rider.locator.RepositoryProvider
import via.rider.managers.PlusOneManager
import via.rider.model.BookingFlowStepsLoaderMode
import via.rider.repository.FeatureToggleRepository
import via.rider.repository.PreschedulingTimeslotsRepository
import via.rider.repository.RideScheduleRepository
import via.rider.statemachine.eventhandlers.ProposalEventHandler3
import via.rider.statemachine.payload.CorePayload
import via.rider.statemachine.payload.PrescheduleStatePayload
import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.payload.RequestingTimeslotsStatePayload
import via.rider.statemachine.payload.RequestingValidatePrescheduledRideStatePayload
import via.rider.statemachine.payload.StartPrescheduleFlowStatePayload
import via.rider.statemachine.states.proposal.OnDemandExtraPassengersState
import via.rider.statemachine.states.proposal.ProposalsListState
import via.rider.statemachine.states.proposal.RequestingOnDemandExtraPassengersState
import via.rider.statemachine.states.proposal.preschedule.ConfirmCancelPrescheduledProposalState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleDetailsState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleExtraPassengersState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleTimeslotsState
import via.rider.statemachine.states.proposal.preschedule.RequestingExtraPassengersState
import via.rider.statemachine.states.proposal.preschedule.RequestingProposalState
import via.rider.statemachine.states.proposal.preschedule.RequestingTimeslotsMethodsState
import via.rider.statemachine.states.proposal.preschedule.RequestingTimeslotsState
import via.rider.statemachine.states.proposal.preschedule.RequestingTravelReasonState
import via.rider.statemachine.states.proposal.preschedule.RequestingValidatePrescheduledRideState
import via.rider.statemachine.states.proposal.preschedule.StartPrescheduleFlowState
import via.rider.util.JsonPayloads
import via.statemachine.State
import via.statemachine.StateMachine
import via.statemachine.exceptions.IllegalEventInStateException

class PrescheduleStateRouter {

    companion object {

        /**
         * Chooses the state for a back or cancel action. The checks run in order: a validation
         * with SCHEDULE selected goes back to that step, then a missing previous step restores or
         * confirms cancelling, and otherwise the previous step is requested again.
         */
        @JvmStatic
        fun getNextCancelOrStepState(
            currentState: State<*>?,
            repositoriesContainer: RepositoryProvider,
            tripStateMachine: StateMachine
        ): State<*> {
            val bookingFlowStepTracker = BookingFlowStepTrackerHolder.getInstance()
            val previousStep = bookingFlowStepTracker.getPreviousStep()
            val selectedScheduleStep = bookingFlowStepTracker.getSelectedStep()
            val nextState: State<*> = when {
                // Validating a ride whose schedule step was selected goes back to the schedule step
                (currentState is RequestingValidatePrescheduledRideState
                        && BookingFlowTrackingStep.SCHEDULE.name == selectedScheduleStep) -> {
                    nextPrescheduleState(
                        selectedScheduleStep,
                        currentState,
                        repositoriesContainer,
                        tripStateMachine,
                    )
                }
                // no previous step: restore the previous idle state or ask to cancel
                previousStep == null -> {
                    // States of an enabled step, and the timeslot methods request, return to the previous idle state
                    if (bookingFlowStepTracker.isStepEnabled(BookingFlowTrackingStep.DETAILS.name)
                        && ((currentState is PrescheduleDetailsState)
                                || (currentState is RequestingTravelReasonState))
                        || (bookingFlowStepTracker.isStepEnabled(BookingFlowTrackingStep.EXTRA_PASSENGERS.name)
                                && ((currentState is PrescheduleExtraPassengersState)
                                || (currentState is RequestingExtraPassengersState)))
                        || bookingFlowStepTracker.isStepEnabled(BookingFlowTrackingStep.SCHEDULE.name)
                        && ((currentState is PrescheduleTimeslotsState) || (currentState is RequestingTimeslotsState))
                        || currentState is RequestingTimeslotsMethodsState
                    ) {
                        // Kotlin binds && tighter than ||, so each enabled-step check applies only
                        // to its own two state types, and RequestingTimeslotsMethodsState restores
                        // the idle state whatever the tracker's enabled flags are.
                        ProposalEventHandler3(tripStateMachine).restorePreviousIdleState(currentState)
                    } else {
                        // Fallback when nothing can be restored. The current payload must
                        // implement CorePayloadProvider, or the cast throws. The cancel alert is set
                        // on its core payload before the confirm state is built from it.
                        val corePayloadProvider = currentState?.payload as CorePayloadProvider
                        val corePayload: CorePayload = corePayloadProvider.corePayload
                        corePayload.alertDialogPayload = ProposalEventHandler3.buildCancelledAlertPayload()
                        buildState(
                            ConfirmCancelPrescheduledProposalState::class.java,
                            corePayloadProvider,
                            tripStateMachine,
                        )
                    }
                }
                // previous step is available, just go back to the previous step
                else -> {
                    nextPrescheduleState(
                        previousStep,
                        currentState,
                        repositoriesContainer,
                        tripStateMachine,
                    )
                }
            }
            // Reached only after a next state was built; if a branch throws, the tracker's
            // finished flag keeps its old value.
            bookingFlowStepTracker.setFinished(true)
            return nextState
        }

        /**
         * Builds the requesting state of the given preschedule step
         */
        private fun nextPrescheduleState(
            step: String?,
            currentState: State<*>?,
            repositoryProvider: RepositoryProvider,
            stateMachine: StateMachine,
        ): State<*> {
            // The feature toggle decides the timeslots payload shape below and is also passed on
            // to resolveProposalsState.
            val featureToggle = repositoryProvider.featureToggleRepository
            val repository = repositoryProvider.preschedulingTimeslotsRepository

            // The non-null assertion makes a null current state fail here with a
            // NullPointerException before any step is matched, and smart-casts currentState to
            // non-null for the rest of the method.
            val payload = ProposalEventHandler3.resolveProposalPayload(currentState!!, stateMachine)
            val nextState: State<*>
            // Steps are compared by their enum name strings, so a null step or any other name,
            // such as LOADER, reaches the else branch and throws IllegalEventInStateException.
            when (step) {
                BookingFlowTrackingStep.SCHEDULE.name -> if (featureToggle.isPreschedulingV3Enabled) {
                    // With prescheduling V3 the proposal payload is wrapped twice: first with
                    // true, then together with the repository's supported timeslot methods and
                    // booking types and false.
                    val nextPayload = RequestingTimeslotsStatePayload(
                        payload,
                        true
                    )
                    nextState = buildState(
                        RequestingTimeslotsState::class.java,
                        RequestingTimeslotsStatePayload(
                            nextPayload,
                            repository.getSupportedTimeslotMethods(),
                            repository.getBookingTypes(),
                            false
                        ),
                        stateMachine
                    )
                } else {
                    // Without V3 the shared timeslots singleton is reset first: its supported
                    // methods list is cleared and left with a single entry, and its response map
                    // is emptied.
                    PreschedulingTimeslotsRepository.getInstance().getSupportedTimeslotMethods().clear()
                    PreschedulingTimeslotsRepository.getInstance().getSupportedTimeslotMethods().add("")
                    PreschedulingTimeslotsRepository.getInstance().getResponseMap().clear()
                    // Both the geography flag and the first request phase come from
                    // shouldBlockOnDemandBooking: true gives a true flag and SEND_GET_CITY, false
                    // gives a false flag and SEND_TIMESLOTS.
                    val useGeographyService: Boolean = featureToggle.shouldBlockOnDemandBooking()
                    val nextPayload = RequestingTimeslotsStatePayload(payload, useGeographyService)
                    nextPayload.requestPhase = (
                            if (featureToggle.shouldBlockOnDemandBooking())
                                RequestingTimeslotsStatePayload.RequestPhase.SEND_GET_CITY
                            else
                                RequestingTimeslotsStatePayload.RequestPhase.SEND_TIMESLOTS
                            )
                    nextState =
                        buildState(RequestingTimeslotsState::class.java, nextPayload, stateMachine)
                }

                BookingFlowTrackingStep.PROPOSALS.name -> nextState =
                    resolveProposalsState(currentState, stateMachine, featureToggle)

                // Coming from the proposals list goes to the on-demand extra passengers request
                // with its proposal payload; any other state must carry a PrescheduleStatePayload,
                // or the cast throws a ClassCastException.
                BookingFlowTrackingStep.EXTRA_PASSENGERS.name -> if (currentState is ProposalsListState) {
                    val proposalPayload = currentState.statePayload as ProposalStatePayload
                    nextState = buildState(
                        RequestingOnDemandExtraPassengersState::class.java, proposalPayload, stateMachine
                    )
                } else {
                    val nextPayload = currentState.statePayload as PrescheduleStatePayload
                    nextState =
                        buildState(RequestingExtraPassengersState::class.java, nextPayload, stateMachine)
                }

                BookingFlowTrackingStep.DETAILS.name -> {
                    // A PrescheduleStatePayload is reused as it is, while a ProposalStatePayload
                    // is wrapped in a new one; any other payload type makes the cast throw.
                    val prescheduleStatePayload = if (currentState.statePayload is PrescheduleStatePayload) {
                        currentState.statePayload as PrescheduleStatePayload
                    } else {
                        PrescheduleStatePayload(currentState.statePayload as ProposalStatePayload)
                    }
                    nextState = buildState(
                        RequestingTravelReasonState::class.java, prescheduleStatePayload, stateMachine
                    )
                }

                else -> throw IllegalEventInStateException(
                    currentState, null, "The next Preschedule step is not a known one"
                )
            }
            return nextState
        }

        /**
         * Chooses the state for a forward move from the current preschedule step and clears the
         * tracker's finished flag once the state is built.
         */
        @JvmStatic
        fun getNextPrescheduleState(
            currentState: State<*>?,
            repositoriesContainer: RepositoryProvider,
            tripStateMachine: StateMachine
        ): State<*> {
            // Skeleton loader modes only show placeholder steps, so from StartPrescheduleFlowState
            // they request the tracker's current step instead of moving on.
            val loaderModes = setOf(
                BookingFlowStepsLoaderMode.DETAILS_SKELETON, BookingFlowStepsLoaderMode.EXTRA_PASSENGERS_SKELETON,
                BookingFlowStepsLoaderMode.SCHEDULE_SKELETON
            )
            val bookingFlowStep = BookingFlowStepTrackerHolder.getInstance()
            // For example, StartPrescheduleFlowState with SCHEDULE_SKELETON gives the current
            // step; otherwise a selected SCHEDULE step gives PROPOSALS, and any other case takes
            // the tracker's next listed step.
            val nextStep = when {
                // skeleton loader modes stay on the current step
                currentState is StartPrescheduleFlowState &&
                        (currentState.payload as StartPrescheduleFlowStatePayload).bookingFlowStepsLoaderMode in loaderModes -> {
                    bookingFlowStep.getCurrentStep()
                }
                BookingFlowTrackingStep.SCHEDULE.name == bookingFlowStep.getSelectedStep() -> BookingFlowTrackingStep.PROPOSALS.name
                else -> bookingFlowStep.getNextListStep()
            }
            // Resetting the plus one types when the current step is the extra passengers one
            if (bookingFlowStep.getCurrentStep() == BookingFlowTrackingStep.EXTRA_PASSENGERS.name) {
                // The cached types hold the earlier selection and the rider types hold the new
                // one; both are read before the cache is overwritten further down.
                val plusOneManager: PlusOneManager = repositoriesContainer.concessionPlusOneResponseManager
                val cachedPlusOneTypes = plusOneManager.cachedPlusOneTypes
                val riderPlusOneTypes = plusOneManager.riderPlusOneTypes
                // When ListUtils reports the cached list as empty, the passengers and items lists
                // each fall back to the defaults from loadDefaultPlusOneTypes, which may be called
                // once for each list.
                val cachedPlusOneTypesPassengers =
                    if (ListUtils.isEmpty(cachedPlusOneTypes?.plusOneTypesPassengers)) {
                        plusOneManager.loadDefaultPlusOneTypes()?.plusOneTypesPassengers
                    } else {
                        cachedPlusOneTypes?.plusOneTypesPassengers
                    }
                val cachePlusOneTypesItems =
                    if (ListUtils.isEmpty(cachedPlusOneTypes?.plusOneTypesItems)) {
                        plusOneManager.loadDefaultPlusOneTypes()?.plusOneTypesItems
                    } else {
                        cachedPlusOneTypes?.plusOneTypesItems
                    }
                val riderPlusOneTypesPassengers = riderPlusOneTypes?.plusOneTypesPassengers
                val riderPlusOneTypesItems = riderPlusOneTypes?.plusOneTypesItems
                // Logging has to run before cachePlusOneTypes, because it compares the old cached
                // lists against the rider's new lists.
                logPlusOneTypesChange(
                    PlusOneTypesEvent(
                        cachedPlusOneTypesPassengers,
                        riderPlusOneTypesPassengers,
                        cachePlusOneTypesItems,
                        riderPlusOneTypesItems
                    ), repositoriesContainer
                )
                // The rider's selection becomes the new cache, and clearing riderPlusOneTypes
                // afterwards means a later pass finds nothing new to compare.
                plusOneManager.cachePlusOneTypes(riderPlusOneTypesPassengers, riderPlusOneTypesItems)
                plusOneManager.riderPlusOneTypes = null
                // Throws if currentState is null or its payload is not a ProposalStatePayload,
                // because the cast target is non-null.
                val proposalStatePayload = currentState?.statePayload as ProposalStatePayload
                val validPlusOneTypes: MutableList<PlusOneType> = plusOneManager.currentPlusOneTypes
                // The payload's passenger count is replaced with what getMaxAllowedPassengers
                // returns for the old count and the current valid plus-one types.
                proposalStatePayload.passengersCount =
                    plusOneManager.getMaxAllowedPassengers(
                        proposalStatePayload.passengersCount,
                        validPlusOneTypes
                    )
            }
            // Moving to the next step counts as unfinished, so the flag is cleared only after the
            // state has been built.
            val nextState = nextPrescheduleState(nextStep, currentState, repositoriesContainer, tripStateMachine)
            bookingFlowStep.setFinished(false)
            return nextState
        }

        /**
         * Chooses between requesting proposals again and validating the prescheduled ride; with
         * prescheduling V3 it always validates.
         */
        private fun resolveProposalsState(
            currentState: State<*>, stateMachine: StateMachine, featureToggle: FeatureToggleRepository,
        ): State<*> {
            // Drops any previous state the machine saved under this key before the flow moves on
            // toward proposals.
            stateMachine.removeSavedPreviousStateByKey(
                "via.rider.statemachine.eventhandlers.ProposalEventHandler.CLICK_EDIT_SCHEDULE_SAVED_STATE_KEY"
            )
            // Throws a ClassCastException if the current payload is not a ProposalStatePayload,
            // whatever the toggle is.
            val proposalPayload = currentState.statePayload as ProposalStatePayload
            // Without prescheduling V3 the proposals are requested again unless a start time is already scheduled
            if (!featureToggle.isPreschedulingV3Enabled) {
                // Without V3, any of three cases requests proposals again: coming from on-demand
                // extra passengers, no ride schedule, or a schedule with no start time. Only a
                // schedule with a start time moves on to validation.
                if (currentState is OnDemandExtraPassengersState) {
                    return buildState(RequestingProposalState::class.java, proposalPayload, stateMachine)
                }
                if (RideScheduleRepository.getInstance().getRideSchedule() == null) {
                    return buildState(RequestingProposalState::class.java, proposalPayload, stateMachine)
                }
                if (RideScheduleRepository.getInstance().getRideSchedule().startTime == null) {
                    return buildState(RequestingProposalState::class.java, proposalPayload, stateMachine)
                }
            }
            return buildValidateRideState(proposalPayload, stateMachine)
        }

        /**
         * Marks the LOADER step completed, then builds the validation request from the proposal
         * payload, the current ride schedule, which the V3 path does not check for null, and the
         * timeslot method selected earlier.
         */
        private fun buildValidateRideState(
            proposalPayload: ProposalStatePayload,
            stateMachine: StateMachine
        ): State<*> {
            BookingFlowStepTrackerHolder.getInstance().markCompleted(BookingFlowTrackingStep.LOADER.name)
            val rideSchedule = RideScheduleRepository.getInstance().getRideSchedule()
            val previousSelectedTimeslotMethod =
                PreschedulingTimeslotsRepository.getInstance().selectedTimeslotMethod
            return buildState(
                RequestingValidatePrescheduledRideState::class.java,
                RequestingValidatePrescheduledRideStatePayload(
                    proposalPayload,
                    rideSchedule,
                    previousSelectedTimeslotMethod
                ),
                stateMachine
            )
        }

        /**
         * Lets the state machine build the state from a builder carrying the payload; the payload
         * is untyped, and the result is cast unchecked to the requested class.
         */
        private fun <NewState : State<*>> buildState(
            newState: Class<NewState>,
            statePayload: Any,
            stateMachine: StateMachine,
        ): NewState {
            val state = stateMachine.buildState(State.builder(newState).setPayload(statePayload))
            return state as NewState
        }
        /**
         * Sends one mParticle Transaction event through AnalyticsLogger with string attributes.
         * The four counts, ride_id and phase are always set, and the other attributes only when
         * their values are present.
         */
        fun logPaxChangeAnalytics(
            eventName: String,
            primaryPaxCount: Int,
            secondaryPaxCount: Int,
            rideId: Long?,
            newProposalPrice: Long?,
            userSelection: String?,
            originalPaxTypes: String,
            newPaxTypes: String,
            tertiaryItemCount: Int,
            quaternaryItemCount: Int,
            originalItemsTypes: String,
            newItemsTypes: String
        ) {
            val attributes: MutableMap<String, String> = HashMap()
            attributes["orig_pax"] = primaryPaxCount.toString()
            attributes["new_pax"] = secondaryPaxCount.toString()
            // A null ride id goes through Long?.toString and is stored as the text "null", not
            // left out.
            attributes["ride_id"] = rideId.toString()
            // The phase follows the ride id alone, so a ride id of 42 gives "wfr" and a null one
            // gives "set_pu_do".
            attributes["phase"] =
                if (rideId != null) "wfr" else "set_pu_do"
            if (!TextUtils.isEmpty(originalPaxTypes)) {
                attributes["orig_pax_types"] = originalPaxTypes
            }
            if (!TextUtils.isEmpty(newPaxTypes)) {
                attributes["new_pax_types"] = newPaxTypes
            }
            // TextUtils.isEmpty returns true for null, so the non-null assertion below runs only
            // on a non-empty selection.
            if (!TextUtils.isEmpty(userSelection)) {
                attributes["user_selection"] = userSelection!!
            }
            // The price is only added when given; logPlusOneTypesChange always passes null here.
            if (newProposalPrice != null) {
                attributes["new_proposal_price"] = newProposalPrice.toString()
            }
            attributes["orig_extra_items"] = tertiaryItemCount.toString()
            attributes["new_extra_items"] = quaternaryItemCount.toString()
            if (!TextUtils.isEmpty(originalItemsTypes)) {
                attributes["orig_extra_items_types"] = originalItemsTypes
            }
            if (!TextUtils.isEmpty(newItemsTypes)) {
                attributes["new_extra_items_types"] = newItemsTypes
            }
            AnalyticsLogger.logCustomProperty(eventName, MParticle.EventType.Transaction, attributes)
        }

        /**
         * Serializes the old and new passenger lists and item lists to JSON through JsonPayloads,
         * then logs a change_pax_confirm event with the counts the event carries.
         */
        fun logPlusOneTypesChange(event: PlusOneTypesEvent, repositoriesContainer: RepositoryProvider) {
            val primaryPlusOneTypesPassengersJson =
                JsonPayloads.passengerCountsJson(event.primaryTypes)
            val secondaryPlusOneTypesPassengersJson =
                JsonPayloads.passengerCountsJson(event.secondaryTypes)
            val tertiaryPlusOneTypesItemsJson =
                JsonPayloads.passengerCountsJson(event.tertiaryTypes)
            val quaternaryPlusOneTypesItemsJson =
                JsonPayloads.passengerCountsJson(event.quaternaryTypes)

            // The toggle and the JSON comparison decide together whether anything is logged.
            val featureToggle = repositoriesContainer.featureToggleRepository

            // Check that the toggle is off or
            // if the toggle is on and the new PlusOneTypes lists != current PlusOneTypes lists
            if (!featureToggle.isPlusOneTypesEnabled
                || primaryPlusOneTypesPassengersJson != secondaryPlusOneTypesPassengersJson
                || tertiaryPlusOneTypesItemsJson != quaternaryPlusOneTypesItemsJson
            ) {
                val originalPaxCount = event.primaryCount
                val newPaxCount = event.secondaryCount
                // The ride id is null when the ride repository or its optional id is absent, which
                // logPaxChangeAnalytics then records as the set_pu_do phase.
                val rideId = repositoriesContainer.rideRepository?.rideId?.orElse(null)

                // The new proposal price and the user selection are passed as null, so those two
                // attributes are never added from this path.
                logPaxChangeAnalytics(
                    "change_pax_confirm",
                    originalPaxCount,
                    newPaxCount,
                    rideId,
                    null,
                    null,
                    primaryPlusOneTypesPassengersJson,
                    secondaryPlusOneTypesPassengersJson,
                    event.tertiaryCount,
                    event.quaternaryCount,
                    tertiaryPlusOneTypesItemsJson,
                    quaternaryPlusOneTypesItemsJson,
                )
            }
        }
    }
}
