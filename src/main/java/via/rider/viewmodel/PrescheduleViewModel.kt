/*
 * Drives the prescheduled-ride booking screens from a state machine. onStateChanged reacts to each
 * PrescheduleState it enters: it sends repository requests, posts UiActions that open dialogs and
 * activities, or dispatches follow-up events. Network callbacks answer by dispatching response or
 * error events, with auth failures sent as AuthErrorEvent, so the machine moves on and
 * onStateChanged runs again. A usual path goes from timeslot methods to timeslots, then a validate
 * request. The validate reply is rebuilt as a ProposalResponse and shown through the ProposalView
 * callbacks in a ProposalsAdapter, and an accept request and confirmation follow. The adapter,
 * elapsedMillis and the ride schedule and timeslots repositories are read and cleared across
 * branches, and the alert states map to OK events and payloads for error dialogs.
 */
package via.rider.viewmodel

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import app.viewmodel.TransitionProvider
import app.viewmodel.UiAction
import hall.georgia.R
import java.util.Currency
import java.util.Locale
import kotlin.math.roundToLong
import via.rider.RiderConsts
import via.rider.ViaRiderApplication
import via.rider.activities.multileg.MultilegRouteActivity
import via.rider.activities.nextrides.MyNextJourneysActivity
import via.rider.adapters.proposal.ProposalsAdapter
import via.rider.announcement.BasePoiDialogFragment
import via.rider.announcement.PublicTransportDialogFragment
import via.rider.locator.RepositoryProvider as RepositoriesContainer
import via.rider.components.SingleClickListener
import via.rider.components.tracking.BookingFlowStepTrackerHolder
import via.rider.dialog.PrescheduleConfirmationDialog
import via.rider.dialog.PrescheduleConfirmationDialogFragment
import via.rider.eventbus.event.ErrorResultEvent
import via.rider.frontend.entity.location.LatLng
import via.rider.frontend.entity.purchase.PaymentAction
import via.rider.frontend.entity.ride.PrescheduledConfirmationType
import via.rider.frontend.entity.ride.ProposalType
import via.rider.frontend.entity.ride.RideProposalContainer
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.frontend.entity.ride.TimeDisplayType
import via.rider.frontend.error.AuthError
import via.rider.frontend.response.GetCityResponse
import via.rider.frontend.response.PrescheduledRecurringRideResponse
import via.rider.frontend.response.PrescheduledTimeslotsMethodsResponse
import via.rider.frontend.response.PrescheduledTimeslotsResponse
import via.rider.frontend.response.ProposalResponse
import via.rider.frontend.response.ValidatePrescheduledRideResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.ActivityUtil
import via.rider.infra.utils.KeyboardUtils
import via.rider.infra.utils.ListUtils
import via.rider.model.ProposalListItem
import via.rider.model.RequestedPickupDropoffEvent
import via.rider.model.PaymentVerificationRequest
import via.rider.tracking.MParticleTracker
import via.rider.statemachine.proposal.analytics.ProposalImpressionAnalytics
import via.rider.statemachine.events.AuthErrorEvent
import via.rider.statemachine.events.GetCityErrorEvent
import via.rider.statemachine.events.GetCityResponseEvent
import via.rider.statemachine.events.proposal.ClickConfirmProposalButtonEvent
import via.rider.statemachine.events.proposal.ClickProposalAdapterItemEvent
import via.rider.statemachine.events.proposal.ClickProposalAdapterPricingBreakdownEvent
import via.rider.statemachine.events.proposal.ClickProposalTryAgainEvent
import via.rider.statemachine.events.proposal.SetTimeSlotsButtonClickEvent
import via.rider.statemachine.events.proposal.ValidatePrescheduledRideRequestSentEvent
import via.rider.statemachine.events.proposal.ValidatePreschedulesRideResponseEvent
import via.rider.statemachine.events.proposal.error.ProposalPricingBreakdownErrorEvent
import via.rider.statemachine.events.proposal.error.actions.PaymentNonceErrorOkBtnEvent
import via.rider.statemachine.events.proposal.preschedule.AcceptPrescheduleProposalResponseEvent
import via.rider.statemachine.events.proposal.preschedule.ClickBookReturnEvent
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
import via.rider.statemachine.events.proposal.preschedule.OnPrescheduledProposalExpiredEvent
import via.rider.statemachine.events.proposal.preschedule.PrescheduleProposalZoomTimerFinishedEvent
import via.rider.statemachine.events.proposal.preschedule.PrescheduleTimeslotsMethodsResponseErrorEvent
import via.rider.statemachine.events.proposal.preschedule.PrescheduleTimeslotsMethodsResponseEvent
import via.rider.statemachine.events.proposal.preschedule.PrescheduleTimeslotsResponseErrorEvent
import via.rider.statemachine.events.proposal.preschedule.PrescheduleTimeslotsResponseEvent
import via.rider.statemachine.events.proposal.preschedule.ValidatePrescheduledRideResponseProcessedEvent
import via.rider.statemachine.events.proposal.preschedule.error.ClickAcceptPrescheduleProposalErrorOkEvent
import via.rider.statemachine.events.proposal.preschedule.error.ClickAcceptPrescheduleValidateErrorOkEvent
import via.rider.statemachine.events.proposal.preschedule.error.ClickPrescheduleTimelotsErrorOkEvent
import via.rider.statemachine.events.proposal.preschedule.error.PrescheduleValidateErrorEvent
import via.rider.statemachine.payload.PrescheduleStatePayload
import via.rider.statemachine.payload.RequestingTimeslotsMethodsStatePayload
import via.rider.statemachine.payload.RequestingTimeslotsStatePayload
import via.rider.statemachine.payload.TimeslotsStatePayload
import via.rider.statemachine.states.ConfirmCancelProposalState
import via.rider.statemachine.states.proposal.preschedule.ConfirmCancelPrescheduledProposalState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleBusStationDialogState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleConfirmationState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleMultilegProposalState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleProposalsListState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleRequestingPaymentNonceState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleRideConfirmedState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleTimeslotsState
import via.rider.statemachine.states.proposal.preschedule.ProcessingValidatePrescheduleRideResponseState
import via.rider.statemachine.states.proposal.preschedule.RequestingAcceptPrescheduleProposalState
import via.rider.statemachine.states.proposal.preschedule.RequestingImmediateAcceptPrescheduleProposalState
import via.rider.statemachine.states.proposal.preschedule.RequestingTimeslotsMethodsState
import via.rider.statemachine.states.proposal.preschedule.RequestingTimeslotsState
import via.rider.statemachine.states.proposal.preschedule.RequestingValidatePrescheduledRideState
import via.rider.statemachine.states.proposal.preschedule.StartPrescheduleFlowState
import via.rider.statemachine.states.proposal.preschedule.error.AcceptPrescheduleProposalErrorState
import via.rider.statemachine.states.proposal.preschedule.error.PrescheduleExtraPassengersErrorState
import via.rider.statemachine.states.proposal.preschedule.error.PreschedulePaymentNonceErrorState
import via.rider.statemachine.states.proposal.preschedule.error.PrescheduleTimeslotsErrorState
import via.rider.statemachine.states.proposal.preschedule.error.PrescheduleValidateErrorState
import via.rider.statemachine.viewaction.IntentViewActionPayload
import via.rider.util.GeoUtils
import via.rider.util.ClientInfoFactory
import via.statemachine.Event
import via.statemachine.State
import via.statemachine.interfaces.SpecificStateChangeListener
import via.rider.infra.utils.ObjectUtils

class PrescheduleViewModel(application: Application) : BaseRiderViewModel<PrescheduleState<*>>(application), ProposalView, TransitionProvider {
    /**
     * Built and replaced by showItems, and null until the first list is shown. The item listener
     * enables clicks on it again after a book request.
     */
    private var proposalsAdapter: ProposalsAdapter? = null

    /**
     * Time already spent on the current proposal, set through setElapsedMillis. 0 means none is
     * known, and calculateRemainingMillis then returns the raw expiry.
     */
    private var elapsedMillis: Long = 0

    /**
     * The value returned is in seconds. If there is no elapsed time, or the expiry is null or not
     * positive, it is timeToExpiry truncated. Otherwise the expiry is rounded, turned into millis,
     * reduced by elapsedMillis and divided back down. Example: expiry 120.4 with elapsedMillis
     * 30500 gives (120000 - 30500) / 1000 = 89 by integer division. An elapsed time longer than
     * the expiry gives a negative value.
     */
    private fun calculateRemainingMillis(currentProposal: RideProposalContainer): Long? {
        val timeToExpiry = currentProposal.proposal.timeToExpiry
        var calculatedTimeToExpiry: Long? = timeToExpiry?.toLong()
        val timeToExpiry1 = currentProposal.proposal.timeToExpiry
        if (timeToExpiry1 != null && timeToExpiry1 > 0 && elapsedMillis > 0) {
            calculatedTimeToExpiry = (timeToExpiry1.roundToLong() * 1000L - elapsedMillis) / 1000L
        }
        return calculatedTimeToExpiry
    }

    /**
     * True while the ride schedule repository holds a schedule. The impression loop reads it once
     * per proposal.
     */
    private fun hasRideSchedule(): Boolean {
        return repositoriesContainer.rideScheduleRepository.getRideSchedule() != null
    }

    /**
     * Rebuilds the validate response as RideProposalContainers and a ProposalResponse, then tracks
     * one ProposalImpressionAnalytics per proposal. Each entry carries the proposal's index, the
     * US dollar currency code, the proposalDropoffETA A/B value and whether a ride schedule
     * exists.
     */
    private fun processProposals(response: ValidatePrescheduledRideResponse) {
        val abTestingRepository = repositoriesContainer.getABTestingRepository()
        val dropoffEta = abTestingRepository.getABStringVariable("proposalDropoffETA")
        val rideProposalContainers = ArrayList<RideProposalContainer>()
        val proposals = response.proposals
        // A null or empty list leaves the container list empty, and the ProposalResponse is still
        // built with that empty list.
        if (proposals != null && proposals.isNotEmpty()) {
            for (rideProposal in proposals) {
                // Changes the response's own proposal objects: a null or empty type becomes
                // scheduled_rides, and a missing supplier becomes VIA in the container.
                rideProposal.setProposalType(if (!TextUtils.isEmpty(rideProposal.proposalType)) rideProposal.proposalType else "scheduled_rides")
                rideProposalContainers.add(RideProposalContainer(
                        ProposalType.IMMEDIATE,
                        rideProposal,
                        if (rideProposal.rideSupplier != null) rideProposal.rideSupplier else RideSupplier.VIA,
                        null,
                        false,
                        null,
                        null,
                        false,
                        rideProposal.rideCategoryLabel,
                        null,
                        rideProposal.doEtaInfo,
                        false,
                        rideProposal.isShowPublicTransportWfr,
                        if (!TextUtils.isEmpty(rideProposal.callToActionButtonText)) rideProposal.callToActionButtonText else null))
            }
        }
        val proposal = response.proposal
        if (proposal != null) {
            // The top-level proposal, when present, is tagged scheduled_rides_v1 and shown as a
            // pickup ETA, with the pricing message as its duration text. These edits are made on
            // the response object itself.
            proposal.setProposalType("scheduled_rides_v1")
            proposal.rideInfo.timeDisplayType = TimeDisplayType.PICKUP_ETA
            proposal.rideInfo.setDuration(response.pricingMessage)
        }
        // The response-level currency is the US dollar code no matter what the proposals carry.
        // Containers here get a null currency.
        val proposalResponse = ProposalResponse(response.uuid, proposal, rideProposalContainers, null, response.pricingMessage, Currency.getInstance(Locale.US).currencyCode, 0, null, null, response.unavailableProviders, response.requestId)
        proposalResponse.headerText = response.headerText
        proposalResponse.costDisclaimer = response.costDisclaimer
        proposalResponse.frequencyHeader = response.frequencyHeader

        val proposals1: List<RideProposalContainer> = proposalResponse.getProposals()
        var i = 0
        // i is each proposal's position in the list returned by getProposals, and it is passed to
        // the impression as its index.
        while (i < proposals1.size) {
            MParticleTracker.getInstance().trackAnalyticsLog(ProposalImpressionAnalytics(proposals1[i], i, Currency.getInstance(Locale.US).currencyCode, dropoffEta, hasRideSchedule()))

            i = i + 1
        }
    }

    /**
     * The event hands the raw response to the state machine first. processProposals then edits the
     * proposals of that same response object for analytics.
     */
    private fun handleValidateResponse(response: ValidatePrescheduledRideResponse) {
        dispatchEventWithPayload(ValidatePreschedulesRideResponseEvent::class.java, response)
        processProposals(response)
    }

    /**
     * A null error is not an AuthError, so it goes out as PrescheduleValidateErrorEvent with a
     * null payload.
     */
    private fun handleValidateError(error: APIError?) {
        // Auth failures take the auth error path, not the validate error path.
        if (error is AuthError) {
            dispatchEventWithPayload(AuthErrorEvent::class.java, error)
        } else {
            dispatchEventWithPayload(PrescheduleValidateErrorEvent::class.java, error)
        }
    }

    /**
     * Runs when the processing state is entered, using the response stored on that state. A null
     * response is reported as a validate error built from an empty APIError. Otherwise the
     * proposals are rebuilt as a ProposalResponse and passed to handleResponse.
     */
    private fun onValidatePrescheduledRideResponse(response: ValidatePrescheduledRideResponse?) {
        logger.debug("onValidatePrescheduledRideResponse.onResponse()")
        val proposalResponse: ProposalResponse
        if (response != null) {
            val rideProposalContainers = ArrayList<RideProposalContainer>()
            if (!ListUtils.isEmpty(response.proposals)) {
                for (rideProposal in response.proposals) {
                    val proposalType = rideProposal.proposalType
                    rideProposal.setProposalType(if (!TextUtils.isEmpty(proposalType)) proposalType else "scheduled_rides")
                    // The multi-leg check uses the type as it arrived, before the default is
                    // applied. Example: multi_providers gives isMultiLeg true and so
                    // setScheduledRidesProposal(false). A missing type fails both comparisons, so
                    // the proposal becomes scheduled_rides and is marked as a scheduled-rides
                    // proposal.
                    val isMultiLeg = "multi_leg_public_transportation" == proposalType || "multi_providers" == proposalType
                    rideProposal.setScheduledRidesProposal(!isMultiLeg)
                    // Unlike processProposals, each container here takes the proposal's own
                    // currency.
                    rideProposalContainers.add(RideProposalContainer(
                            ProposalType.IMMEDIATE,
                            rideProposal,
                            if (rideProposal.rideSupplier != null) rideProposal.rideSupplier else RideSupplier.VIA,
                            null,
                            false,
                            rideProposal.currency,
                            null,
                            false,
                            rideProposal.rideCategoryLabel,
                            null,
                            rideProposal.doEtaInfo,
                            false,
                            rideProposal.isShowPublicTransportWfr,
                            if (!TextUtils.isEmpty(rideProposal.callToActionButtonText)) rideProposal.callToActionButtonText else null))
                }
            }
            val proposal = response.proposal
            if (proposal != null) {
                proposal.setProposalType("scheduled_rides_v1")
                proposal.rideInfo.setTimeDisplayType(TimeDisplayType.PICKUP_ETA)
                proposal.rideInfo.setDuration(response.pricingMessage)
            }
            // As in processProposals, the response-level currency is the US dollar code.
            proposalResponse = ProposalResponse(response.uuid, proposal, rideProposalContainers, null, response.pricingMessage, Currency.getInstance(Locale.US).currencyCode, 0, null, null, response.unavailableProviders, response.requestId)
            proposalResponse.headerText = response.headerText
            proposalResponse.costDisclaimer = response.costDisclaimer
            proposalResponse.frequencyHeader = response.frequencyHeader

            handleResponse(proposalResponse)
        } else {
            handleValidateError(APIError())
        }
    }

    /**
     * Writes the current origin and destination addresses and coordinates into the analytics
     * context before sending. They are read from the current state, which must be a
     * PrescheduleState or the cast throws.
     */
    private fun requestTimeslots(originLatLng: LatLng, destinationLatLng: LatLng, timeslotMethod: String?) {
        val requestedPickupDropoffEvent = RequestedPickupDropoffEvent.getFromAnalyticsContext()
        requestedPickupDropoffEvent.setPickupDropoffAddresses(
                (currentState as PrescheduleState<*>).payload.originAddress.proposalAddress,
                (currentState as PrescheduleState<*>).payload.destinationAddress.proposalAddress,
                GeoUtils.toGoogleLatLngFromLatLng((currentState as PrescheduleState<*>).payload.originLatLng),
                GeoUtils.toGoogleLatLngFromLatLng((currentState as PrescheduleState<*>).payload.destinationLatLng)
        )
        requestedPickupDropoffEvent.pushToAnalyticsContext()
        // Success dispatches PrescheduleTimeslotsResponseEvent with the response, which may be
        // null. Auth errors become AuthErrorEvent and any other error becomes
        // PrescheduleTimeslotsResponseErrorEvent.
        repositoriesContainer.getPrescheduleRepository().requestTimeslots(credentials, cityId, clientInfo, originLatLng, destinationLatLng, timeslotMethod, object : ResponseListener<PrescheduledTimeslotsResponse> {
            override fun onResponse(response: PrescheduledTimeslotsResponse?) {
                dispatchEventWithPayload(PrescheduleTimeslotsResponseEvent::class.java, response)
            }
        }, object : ErrorListener {
            override fun onErrorResponse(error: APIError?) {
                if (error is AuthError) {
                    dispatchEventWithPayload(AuthErrorEvent::class.java, error)
                } else {
                    dispatchEventWithPayload(PrescheduleTimeslotsResponseErrorEvent::class.java, error)
                }
            }
        })
    }

    /**
     * Asks which timeslot methods apply between the payload's origin and destination. The result
     * comes back as a response or error event, with auth failures sent as AuthErrorEvent.
     */
    private fun requestTimeslotsMethods(requestingTimeslotsMethodsState: RequestingTimeslotsMethodsState) {
        val payload = requestingTimeslotsMethodsState.payload
        repositoriesContainer.getPrescheduleRepository().requestTimeslotsMethods(credentials, cityId, clientInfo, payload.originLatLng, payload.destinationLatLng, object : ResponseListener<PrescheduledTimeslotsMethodsResponse> {
            override fun onResponse(response: PrescheduledTimeslotsMethodsResponse?) {
                dispatchEventWithPayload(PrescheduleTimeslotsMethodsResponseEvent::class.java, response)
            }
        }, object : ErrorListener {
            override fun onErrorResponse(error: APIError?) {
                if (error is AuthError) {
                    dispatchEventWithPayload(AuthErrorEvent::class.java, error)
                } else {
                    dispatchEventWithPayload(PrescheduleTimeslotsMethodsResponseErrorEvent::class.java, error)
                }
            }
        })
    }

    /**
     * An empty method list means one request with a null method, sent after the timeslots
     * repository is given a SupportedTimeslotsMethods holding one null entry. Otherwise one
     * request goes out per method: methods [a, b] give two requests, and each reply arrives as its
     * own event.
     */
    private fun sendTimeslotsRequests(requestingTimeslotsState: RequestingTimeslotsState) {
        val payload = requestingTimeslotsState.payload
        val supportedTimeslotsMethods = payload.supportedTimeslotsMethods
        val supportedTimeslotsMethodsAll = ListUtils.isEmpty(supportedTimeslotsMethods)
        if (supportedTimeslotsMethodsAll) {
            repositoriesContainer.getPreschedulingTimeslotsRepository().setSupportedTimeslotMethods(SupportedTimeslotsMethods())
            requestTimeslots(payload.originLatLng, payload.destinationLatLng, null)
        } else {
            for (timeslotMethod in supportedTimeslotsMethods) {
                requestTimeslots(payload.originLatLng, payload.destinationLatLng, timeslotMethod)
            }
        }
    }

    /**
     * Updates the analytics context from the current state first, as requestTimeslots does. The
     * request is made inside withCredentials, and ValidatePrescheduledRideRequestSentEvent is
     * dispatched right after that call in the same block, not when the reply arrives.
     */
    private fun sendValidateRequest(requestingValidatePrescheduledRideState: RequestingValidatePrescheduledRideState) {
        val requestedPickupDropoffEvent = RequestedPickupDropoffEvent.getFromAnalyticsContext()
        requestedPickupDropoffEvent.setPickupDropoffAddresses(
                (currentState as PrescheduleState<*>).payload.originAddress.proposalAddress,
                (currentState as PrescheduleState<*>).payload.destinationAddress.proposalAddress,
                GeoUtils.toGoogleLatLngFromLatLng((currentState as PrescheduleState<*>).payload.originLatLng),
                GeoUtils.toGoogleLatLngFromLatLng((currentState as PrescheduleState<*>).payload.destinationLatLng)
        )
        requestedPickupDropoffEvent.pushToAnalyticsContext()

        withCredentials { i ->
            repositoriesContainer.getProposalsRepository().requestPrescheduleProposal(i,
                    ClientInfoFactory(getApplication<Application>()).buildClientInfo(),
                    repositoriesContainer.getCityRepository().city.cityId,
                    repositoriesContainer.getSessionManager().currentPlusOneTypes,
                    repositoriesContainer.getTravelReasonRepository().lastTravelReason,
                    requestingValidatePrescheduledRideState, object : ResponseListener<ValidatePrescheduledRideResponse> {
                override fun onResponse(response: ValidatePrescheduledRideResponse) {
                    handleValidateResponse(response)
                }
            }, object : ErrorListener {
                override fun onErrorResponse(error: APIError?) {
                    handleValidateError(error)
                }
            }
            )
            dispatchEvent(ValidatePrescheduledRideRequestSentEvent::class.java)
        }
    }

    /**
     * Posts the confirmation dialog under the show_api_error_action key. Book return dispatches
     * ClickBookReturnEvent with the whole response. Any other choice dispatches the done event
     * with the confirmation type and then clears the ride schedule repository.
     */
    private fun showConfirmationDialog(b: PrescheduledRecurringRideResponse) {
        val d = PrescheduleConfirmationDialogFragment.newInstance(b, object : PrescheduleConfirmationDialog.ConfirmationListener {
            override fun onConfirmation(confirmationType: PrescheduleConfirmationDialog.ConfirmationType) {
                if (PrescheduleConfirmationDialog.ConfirmationType.BOOK_RETURN == confirmationType) {
                    dispatchEventWithPayload(ClickBookReturnEvent::class.java, b)
                } else {
                    dispatchEventWithPayload(ClickPrescheduleConfirmationDoneEvent::class.java, b.confirmationType)
                    // For a reserved ride, the next-journeys screen is started with request code
                    // 12. The schedule's start time is read here, before the repository is cleared
                    // below.
                    if (b.confirmationType == PrescheduledConfirmationType.RESERVED) {
                        val i = Intent(getApplication<Application>(), MyNextJourneysActivity::class.java)
                        i.putExtra("via.rider.activities.MyNextJourneysActivity.IS_DURING_PROPOSAL_EXTRA", false)
                        i.putExtra("via.rider.activities.MyNextJourneysActivity.ORIGIN_EXTRA", "book_ride")
                        val startTimestamp = b.pickupStartTimestamp
                        val repository = repositoriesContainer.rideScheduleRepository
                        // The date extra is added only when the repository, its schedule and the
                        // start time are all present.
                        repository?.rideSchedule?.startTime?.let {
                            i.putExtra("via.rider.activities.MyNextJourneysActivity.SET_DATE_EXTRA", it.time)
                        }

                        val action = UiAction("start_activity", IntentViewActionPayload(i, 12))
                        postAction(action)
                    }
                    repositoriesContainer.getRideScheduleRepository().clear()
                }
            }
        })
        val action = UiAction("show_api_error_action", d)
        postAction(action)
    }

    /**
     * Takes the selected proposal from the current state's payload. The station name is null when
     * the pickup or its location is missing. Close and action dispatch the negative and positive
     * bus-station events straight to the state machine.
     */
    private fun showBusStationDialog() {
        val payload = state.payload
        val rideProposalContainer = payload.selectedProposalContainer
        val publicTransportInfo = rideProposalContainer.proposal.rideInfo.publicTransportInfo
        val stationName = rideProposalContainer.proposal.rideInfo.pickup?.location?.description
        val listener = object : BasePoiDialogFragment.PoiDialogListener {
            override fun onClose() {
                getStateMachine().dispatch(Event.Builder(ClickPrescheduleBusStationDialogNegativeButtonEvent::class.java))
            }

            override fun onAction() {
                getStateMachine().dispatch(Event.Builder(ClickPrescheduleBusStationDialogPositiveButtonEvent::class.java))
            }
        }
        val dialog = PublicTransportDialogFragment(publicTransportInfo, stationName, listener)
        postAction(UiAction("show_api_error_action", dialog))
    }

    /**
     * Returns null until showItems has built an adapter.
     */
    fun getProposalsAdapter(): ProposalsAdapter? {
        return proposalsAdapter
    }

    /**
     * ConfirmProposalTextProvider is paired with RequestingValidatePrescheduledRideState, and the
     * set-time label is the default given to resolveAnyStateOrDefault. The result is cast to
     * String.
     */
    fun getSetTimeButtonText(): String {
        return resolveAnyStateOrDefault(listOf(RequestingValidatePrescheduledRideState::class.java), ConfirmProposalTextProvider.instance, ViaRiderApplication.getInstance().localizedResources.getString(R.string.scheduler_set_time_btn_text)) as String
    }

    /**
     * ZeroVisibilityProvider yields 0, the value of View.VISIBLE, and is paired with the three
     * listed states. View.GONE is the default.
     */
    fun getSetTimeButtonVisibility(): Int {
        return (resolveAnyStateOrDefault(listOf(PrescheduleTimeslotsState::class.java, RequestingTimeslotsState::class.java, RequestingValidatePrescheduledRideState::class.java), ZeroVisibilityProvider.instance, View.GONE) as Number).toInt()
    }

    /**
     * PrescheduleTimeslotsState maps to 0. The fallback argument is evaluated before the outer
     * call, since Kotlin evaluates arguments first. It gives LoaderVisibilityProvider's value for
     * RequestingTimeslotsState, or View.GONE.
     */
    fun getLoaderLayoutVisibility(): Int {
        return (resolveCurrentStateClass(PrescheduleTimeslotsState::class.java, TimeslotsZeroProvider.instance, resolveAnyStateOrDefault(listOf(RequestingTimeslotsState::class.java), LoaderVisibilityProvider.instance, View.GONE)) as Number).toInt()
    }

    /**
     * While the flow tracker has steps, the click moves it to its next step. With zero steps,
     * SetTimeSlotsButtonClickEvent is dispatched instead.
     */
    fun onSetTimeSlotsClick(view: View?) {
        if (BookingFlowStepTrackerHolder.getInstance().getStepCount() > 0) {
            dispatchEvent(FlowTrackerNextStepEvent::class.java)
        } else {
            dispatchEvent(SetTimeSlotsButtonClickEvent::class.java)
        }
    }

    fun onNextStepClick(view: View?) {
        // Hides the keyboard before advancing. A null view passes a null context.
        KeyboardUtils.hideKeyboard(if (view != null) view.getContext() else null, view)
        dispatchEvent(FlowTrackerNextStepEvent::class.java)
    }

    /**
     * Read when the multi-leg screen is opened, to shorten the expiry handed to it.
     */
    fun setElapsedMillis(elapsedMillis: Long) {
        this.elapsedMillis = elapsedMillis
    }

    /**
     * Only an exact PrescheduleValidateErrorState yields a payload, its apiError. Subclasses and
     * all other states give null, because the classes are compared with ==.
     */
    override fun getPositivePayload(fromState: State<*>, fromEvent: Class<out Event<*>?>): Any? {
        var error: Exception? = null
        if (fromState.javaClass == PrescheduleValidateErrorState::class.java) {
            val errorState = fromState as PrescheduleValidateErrorState
            val payload = errorState.payload
            error = payload.apiError
        }
        return error
    }

    /**
     * Each alert state in getAlertStates maps by exact class to its own OK event. The
     * extra-passengers error moves the flow tracker forward while it is unfinished and back once
     * it has finished.
     */
    override fun getPositiveEventType(fromState: State<*>): Class<out Event<*>?>? {
        return if (fromState.javaClass == PrescheduleExtraPassengersErrorState::class.java) {
            if (!BookingFlowStepTrackerHolder.getInstance().isFinished()) {
                FlowTrackerNextStepEvent::class.java
            } else {
                FlowTrackerPreviousStepEvent::class.java
            }
        } else if (fromState.javaClass == PrescheduleTimeslotsErrorState::class.java) {
            ClickPrescheduleTimelotsErrorOkEvent::class.java
        } else if (fromState.javaClass == AcceptPrescheduleProposalErrorState::class.java) {
            ClickAcceptPrescheduleProposalErrorOkEvent::class.java
        } else if (fromState.javaClass == PrescheduleValidateErrorState::class.java) {
            ClickAcceptPrescheduleValidateErrorOkEvent::class.java
        } else if (fromState.javaClass == PreschedulePaymentNonceErrorState::class.java) {
            PaymentNonceErrorOkBtnEvent::class.java
        } else {
            null
        }
    }

    /**
     * Builds the list items of the response and hands them to this view.
     */
    override fun handleResponse(response: ProposalResponse?) {
        ProposalResponseHelper.bindProposals(this, response)
    }

    /**
     * Hands the chosen proposal to the state machine as
     * ValidatePrescheduledRideResponseProcessedEvent.
     */
    override fun showSelectedProposal(selectedProposal: RideProposalContainer?) {
        dispatchEventWithPayload(ValidatePrescheduledRideResponseProcessedEvent::class.java, selectedProposal)
    }

    /**
     * Builds a new adapter on every call. Item taps, book requests, accessibility confirms and
     * retries each become their own state machine event.
     */
    override fun showItems(context: Context, items: List<ProposalListItem>, isOutOfZoneProposal: Boolean) {
        val proposalActionListener = object : ProposalsAdapter.ProposalActionListener {
            override fun onProposalSelected(proposal: RideProposalContainer, position: Int) {
                dispatchEventWithPayload(ClickProposalAdapterItemEvent::class.java, proposal)
            }

            // After the pricing-breakdown event, clicks are enabled again on whatever adapter
            // proposalsAdapter holds at that moment.
            override fun onProposalBookRequested(proposal: RideProposalContainer, position: Int) {
                dispatchEventWithPayload(ClickProposalAdapterPricingBreakdownEvent::class.java, proposal)
                val adapter = getProposalsAdapter()
                adapter?.setClickEnabled(true)
            }

            // An accessibility click dispatches the confirm-proposal event directly, carrying the
            // proposal, instead of the item-selection event.
            override fun onProposalAccessibilityClick(proposal: RideProposalContainer) {
                getStateMachine().dispatch(
                        Event.Builder(ClickConfirmProposalButtonEvent::class.java)
                                .setPayload(proposal)
                )
            }

            override fun onRetry() {
                dispatchEvent(ClickProposalTryAgainEvent::class.java)
            }
        }
        val adapter = ProposalsAdapter(context, items, proposalActionListener, isOutOfZoneProposal, 3, true)
        // Clicks are enabled on the new adapter before it is stored in proposalsAdapter.
        adapter.setClickEnabled(true)
        proposalsAdapter = adapter
    }

    /**
     * Runs after the base handler on every change. The zoom-timer check skips exits. The when
     * below takes the first branch that matches, so branch order decides which action runs when
     * several conditions hold.
     */
    override fun onStateChanged(newState: State<*>, previousState: State<*>?, stateChangeType: SpecificStateChangeListener.StateChangeType) {
        super.onStateChanged(newState, previousState, stateChangeType)
        if (SpecificStateChangeListener.StateChangeType.STATE_EXITED != stateChangeType) {
            val p = newState.statePayload
            val payload = if (p is PrescheduleStatePayload) p else null
            // The timer is armed only for an exact PrescheduleProposalsListState whose payload
            // asks for it. 2000 ms later it dispatches PrescheduleProposalZoomTimerFinishedEvent
            // on the main thread, without checking which state is current by then.
            if (payload != null && payload.isStartZoomChangeTimer() && ObjectUtils.isExactInstanceOfAny(newState, PrescheduleProposalsListState::class.java) && newState !is ConfirmCancelProposalState && newState !is ConfirmCancelPrescheduledProposalState) {
                ActivityUtil.scheduleOnMainThread(Runnable {
                    getStateMachine().dispatch(Event.Builder(PrescheduleProposalZoomTimerFinishedEvent::class.java))
                }, 2000L)
            }
        }
        when {
            // Entering the flow from outside any PrescheduleState, including with no previous
            // state, clears the stored ride schedule. Coming from a state inside the flow keeps
            // it. In both cases the tracker then moves to its next step.
            newState is StartPrescheduleFlowState -> {
                if (!PrescheduleState::class.java.isInstance(previousState)) {
                    repositoriesContainer.getRideScheduleRepository().clear()
                }
                dispatchEvent(FlowTrackerNextStepEvent::class.java)
            }
            newState is RequestingTimeslotsMethodsState -> {
                val statePayload = newState.statePayload as RequestingTimeslotsMethodsStatePayload
                // The payload's phase picks the call: first the city lookup for the origin, then
                // the timeslot-methods request. Other phases do nothing. City results and errors
                // come back as events.
                when (statePayload.requestPhase) {
                    RequestingTimeslotsMethodsStatePayload.RequestPhase.SEND_GET_CITY -> {
                        fetchCity(statePayload.originLatLng, object : ResponseListener<GetCityResponse> {
                            override fun onResponse(response: GetCityResponse?) {
                                dispatchEventWithPayload(GetCityResponseEvent::class.java, response)
                            }
                        }, object : ErrorListener {
                            override fun onErrorResponse(error: APIError?) {
                                if (error is AuthError) {
                                    dispatchEventWithPayload(AuthErrorEvent::class.java, error)
                                } else {
                                    dispatchEventWithPayload(GetCityErrorEvent::class.java, error)
                                }
                            }
                        }, false)
                    }
                    RequestingTimeslotsMethodsStatePayload.RequestPhase.SEND_TIMESLOTS_METHODS -> {
                        requestTimeslotsMethods(newState)
                    }
                    else -> {
                    }
                }
            }
            // Same two-phase pattern as the methods state, except that the second phase calls
            // sendTimeslotsRequests.
            newState is RequestingTimeslotsState -> {
                val statePayload = newState.statePayload as RequestingTimeslotsStatePayload
                when (statePayload.requestPhase) {
                    RequestingTimeslotsStatePayload.RequestPhase.SEND_GET_CITY -> {
                        fetchCity(statePayload.originLatLng, object : ResponseListener<GetCityResponse> {
                            override fun onResponse(response: GetCityResponse) {
                                dispatchEventWithPayload(GetCityResponseEvent::class.java, response)
                            }
                        }, object : ErrorListener {
                            override fun onErrorResponse(error: APIError?) {
                                if (error is AuthError) {
                                    dispatchEventWithPayload(AuthErrorEvent::class.java, error)
                                } else {
                                    dispatchEventWithPayload(GetCityErrorEvent::class.java, error)
                                }
                            }
                        }, false)
                    }
                    RequestingTimeslotsStatePayload.RequestPhase.SEND_TIMESLOTS -> {
                        sendTimeslotsRequests(newState)
                    }
                    else -> {
                    }
                }
            }
            // On entering the nonce state, asks for the payment verification screen for the
            // selected proposal, with the BOOK_RIDE action and the proposal id as text.
            isCurrentStateEntered(PrescheduleRequestingPaymentNonceState::class.java) -> {
                logger.debug("calling ACTIVITY_SHOW_PAYMENT_VERIFICATION")
                val nonceState = newState as PrescheduleRequestingPaymentNonceState
                val statePayload = nonceState.payload
                val proposalContainer = statePayload.selectedProposalContainer
                val request = ProposalViewModel.createPaymentRequest(proposalContainer)
                val action = PaymentAction.BOOK_RIDE
                val proposalId = proposalContainer.proposal?.proposalId.toString()
                val paymentRequest = PaymentVerificationRequest(request, action, proposalId, true)
                postAction(UiAction("activity_show_payment_verification", paymentRequest))
            }
            // Runs only on entry from a different state type. Timeslot responses in the payload
            // are merged into the repository's response map, and entries for keys already there
            // are replaced. A null or empty map changes nothing.
            newState is PrescheduleTimeslotsState && previousState !is PrescheduleTimeslotsState -> {
                val stateTimeslotsResponses = newState.statePayload as TimeslotsStatePayload
                if (stateTimeslotsResponses.timeslotsResponses != null) {
                    val timeslotsResponses = stateTimeslotsResponses.timeslotsResponses
                    if (timeslotsResponses != null && !timeslotsResponses.isEmpty()) {
                        val preschedulingTimeslotsRepository = repositoriesContainer.preschedulingTimeslotsRepository
                        preschedulingTimeslotsRepository.responseMap.putAll(timeslotsResponses)
                    }
                }
            }
            // The reply to this request comes back through handleValidateResponse or
            // handleValidateError.
            isCurrentStateEntered(RequestingValidatePrescheduledRideState::class.java) -> {
                sendValidateRequest(newState as RequestingValidatePrescheduledRideState)
            }
            // Reads the response stored on the processing state through
            // ProcessingResponseExtractor, with null as the default, and passes it on for
            // rebuilding.
            isCurrentStateEntered(ProcessingValidatePrescheduleRideResponseState::class.java) -> {
                onValidatePrescheduledRideResponse(resolveCurrentStateClass(ProcessingValidatePrescheduleRideResponseState::class.java, ProcessingResponseExtractor.instance, null))
            }
            // Both accept states open the searching-for-driver screen first. A ride pending
            // assignment sends nothing more. Otherwise the recurring series is booked, and the
            // reply is posted as an ErrorResultEvent carrying the pending flag.
            isCurrentStateEntered(RequestingAcceptPrescheduleProposalState::class.java) || isCurrentStateEntered(RequestingImmediateAcceptPrescheduleProposalState::class.java) -> {
                val preschedulePayload = newState.statePayload as PrescheduleStatePayload
                val isPending = preschedulePayload.isPendingForAssignment
                postAction(UiAction("start_searching_for_driver_activity",
                        RideSummary(riderPendingAcceptance = isPending, callAccessibleFlow = true)
                ))
                if (!isPending) {
                    repositoriesContainer.getProposalsRepository().bookPreScheduledRecurringSeriesRide(credentials, clientInfo, repositoriesContainer.cityRepository.city.cityId, newState as RequestingAcceptPrescheduleProposalState, object : ResponseListener<PrescheduledRecurringRideResponse> {
                        override fun onResponse(response: PrescheduledRecurringRideResponse) {

                            appConfig.post(ErrorResultEvent(response.isPendingForAssignment, null))

                            // Only a reply that is not pending moves the state machine on with
                            // AcceptPrescheduleProposalResponseEvent.
                            if (!response.isPendingForAssignment) {
                                dispatchEventWithPayload(AcceptPrescheduleProposalResponseEvent::class.java, response)
                            }
                        }
                    }, object : ErrorListener {
                        override fun onErrorResponse(error: APIError?) {
                            // Any booking error clears the stored ride schedule before it is
                            // reported. Errors other than auth errors are posted as an
                            // ErrorResultEvent with the flag false.
                            RepositoriesContainer.getInstance().rideScheduleRepository.clear()
                            if (error is AuthError) {
                                dispatchEventWithPayload(AuthErrorEvent::class.java, error)
                            } else {
                                appConfig.post(ErrorResultEvent(false, error))
                            }
                        }
                    })
                }
            }
            // A confirmation state with no booking response shows nothing.
            newState is PrescheduleConfirmationState -> {
                val response = newState.payload.prescheduledRecurringRideResponse
                if (response != null) {
                    showConfirmationDialog(response)
                }
            }
            // Opens the next-journeys screen, with the schedule date when one exists, then reports
            // a reserved confirmation as done. Unlike the dialog's done path, this branch does not
            // clear the schedule repository.
            isCurrentStateEntered(PrescheduleRideConfirmedState::class.java) -> {
                val i = Intent(getApplication<Application>(), MyNextJourneysActivity::class.java)
                i.putExtra("via.rider.activities.MyNextJourneysActivity.IS_DURING_PROPOSAL_EXTRA", false)
                i.putExtra("via.rider.activities.MyNextJourneysActivity.ORIGIN_EXTRA", "book_ride")
                val repository = repositoriesContainer.rideScheduleRepository
                repository?.rideSchedule?.startTime?.let {
                    i.putExtra("via.rider.activities.MyNextJourneysActivity.SET_DATE_EXTRA", it.time)
                }
                val action = UiAction("start_activity", IntentViewActionPayload(i, 12))
                postAction(action)
                dispatchEventWithPayload(ClickPrescheduleConfirmationDoneEvent::class.java, PrescheduledConfirmationType.RESERVED)
            }
            // The anonymous SingleClickListener is invoked once, right away, with a null view. It
            // opens the multi-leg screen with request code 20, the code getRequestCodes lists.
            isCurrentStateEntered(PrescheduleMultilegProposalState::class.java) -> {
                object : SingleClickListener() {
                    override fun onSingleClick(view: View?) {
                        val payload = getCurrentState().payload as PrescheduleStatePayload
                        val proposalResponse = payload.proposalResponse
                        var requestId: String? = null
                        // requestId comes from the proposal response when it has one, and
                        // otherwise from the stored validate response, which may also be null.
                        requestId = if (proposalResponse == null || proposalResponse.requestId == null) payload.validatePrescheduledRideResponse?.requestId else proposalResponse.requestId
                        val rideProposalContainer = payload.selectedProposalContainer
                        val type = via.rider.infra.utils.ObjectUtils.resolveOrNull(CurrentProposalTypeSupplier(rideProposalContainer))
                        val id = via.rider.infra.utils.ObjectUtils.resolveOrNull(CurrentProposalIdSupplier(rideProposalContainer))
                        // Both the raw timeToExpiry and the elapsed-adjusted value from
                        // calculateRemainingMillis are passed to the multi-leg screen.
                        val expiryMillis = calculateRemainingMillis(rideProposalContainer)
                        postAction(UiAction("start_activity", IntentViewActionPayload(
                                MultilegRouteActivity.createIntent(
                                        getApplication<Application>(), rideProposalContainer.proposal.proposalUUID, null,
                                        type, id, rideProposalContainer.proposal.timeToExpiry,
                                        expiryMillis, null, requestId, "proposal"),
                                20)
                        )
                        )
                    }
                }.onClick(null)
            }
            isCurrentStateEntered(PrescheduleBusStationDialogState::class.java) -> {
                showBusStationDialog()
            }
            // Returning to the list from the multi-leg screen or the timeslot states checks the
            // expiry again. An expired proposal dispatches OnPrescheduledProposalExpiredEvent with
            // the selected container.
            isCurrentStateEntered(PrescheduleProposalsListState::class.java) -> {
                if (isPreviousStateInstanceOf(PrescheduleMultilegProposalState::class.java)
                        || isPreviousStateInstanceOf(PrescheduleTimeslotsState::class.java)
                        || isPreviousStateInstanceOf(RequestingTimeslotsState::class.java)) {
                    val preschedulePayload = (currentState as PrescheduleState<*>).payload
                    if (preschedulePayload.isProposalExpired) {
                        getStateMachine().dispatch(
                                Event.Builder(OnPrescheduledProposalExpiredEvent::class.java)
                                        .setPayload((currentState as PrescheduleState<*>).payload.getSelectedProposalContainer()))
                    }
                }
            }
        }
    }

    /**
     * 20 is the request code used when onStateChanged starts the multi-leg screen.
     */
    override fun getRequestCodes(): List<Int> {
        return listOf(20)
    }

    /**
     * super runs first for every request code. This method returns true only after it has turned a
     * multi-leg result into an event.
     */
    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        super.handleActivityResult(requestCode, resultCode, data)
        // Only the multi-leg screen's result is handled here.
        if (requestCode != RiderConsts.MULTI_LEG_REQUEST_CODE) {
            return false
        }
        // A cancelled result, missing data or no known flag all count as a plain close. Flags are
        // checked in the order shown, so the first one set wins.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (data.getBooleanExtra("CLOSE_PROPOSALS", false)) {
                dispatchEventWithPayload(OnPrescheduleMultiLegCloseProposalEvent::class.java, true)
            } else if (data.getBooleanExtra("ACCEPT_PROPOSALS", false)) {
                dispatchEventWithPayload(OnPrescheduleMultiLegAcceptProposalEvent::class.java, true)
            } else if (data.getBooleanExtra("REQUEST_PROPOSALS_AGAIN", false)) {
                dispatchEventWithPayload(OnPrescheduleMultiLegRequestProposalEvent::class.java, true)
            } else if (data.getBooleanExtra("RESET_TO_DROPOFF", false)) {
                dispatchEventWithPayload(OnPrescheduleMultiLegResetToDestinationEvent::class.java, true)
            } else {
                dispatchEventWithPayload(OnPrescheduleMultiLegClosedEvent::class.java, false)
            }
        } else {
            dispatchEventWithPayload(OnPrescheduleMultiLegClosedEvent::class.java, false)
        }
        return true
    }

    /**
     * No alert state has a negative action.
     */
    override fun getNegativeEventType(fromState: State<*>): Class<out Event<*>?>? {
        return null
    }

    /**
     * Each of these five states also has an OK event in getPositiveEventType.
     */
    override fun getAlertStates(): List<Class<*>> {
        return listOf(
                PrescheduleExtraPassengersErrorState::class.java,
                PrescheduleTimeslotsErrorState::class.java,
                AcceptPrescheduleProposalErrorState::class.java,
                PrescheduleValidateErrorState::class.java,
                PreschedulePaymentNonceErrorState::class.java)
    }

    /**
     * The cast drops the generic parameter, which cannot be checked at run time.
     */
    @Suppress("UNCHECKED_CAST")
    @Throws(ClassNotFoundException::class)
    override fun getType(): Class<PrescheduleState<*>> = PrescheduleState::class.java as Class<PrescheduleState<*>>

    companion object {
        private val logger = ViaLogger.getLogger(PrescheduleViewModel::class.java)
    }
}
