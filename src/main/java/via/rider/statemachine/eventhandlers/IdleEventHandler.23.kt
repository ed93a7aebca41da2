package via.rider.statemachine.eventhandlers

import via.rider.controllers.PoiSuggestionsController
import via.rider.frontend.entity.location.LatLng
import via.rider.infra.utils.ObjectUtils
import via.rider.infra.utils.Supplier
import via.rider.model.AddressEntity
import via.rider.model.RequestedPickupDropoffEvent
import via.rider.statemachine.analytics.proposal.ProposalAnalyticsLog
import via.rider.statemachine.events.activity.ClickActivityBackButtonEvent
import via.rider.statemachine.events.activity.KeyboardVisibilityChangeEvent
import via.rider.statemachine.events.idle.AddDestinationToFavoriteAddressPlaceDetailsResponseEvent
import via.rider.statemachine.events.idle.AddOriginToFavoriteAddressPlaceDetailsResponseEvent
import via.rider.statemachine.events.idle.AddedFavoriteFinishedEvent
import via.rider.statemachine.events.idle.AddressPlaceDetailsResponseEvent
import via.rider.statemachine.events.idle.CameraInZoneChangedEvent
import via.rider.statemachine.events.idle.ClickAddDestinationSuggestionToFavoriteEvent
import via.rider.statemachine.events.idle.ClickAddOriginSuggestionToFavoriteEvent
import via.rider.statemachine.events.idle.ClickClearDestinationAddressInputEvent
import via.rider.statemachine.events.idle.ClickClearOriginAddressInputEvent
import via.rider.statemachine.events.idle.ClickDestinationAddressBubbleViewEvent
import via.rider.statemachine.events.idle.ClickDestinationAddressViewEvent
import via.rider.statemachine.events.idle.ClickDestinationOutOfZoneButtonEvent
import via.rider.statemachine.events.idle.ClickDestinationSuggestionEvent
import via.rider.statemachine.events.idle.ClickDestinationWhitelistSelectedEvent
import via.rider.statemachine.events.idle.ClickIdleAddPassengerEvent
import via.rider.statemachine.events.idle.ClickIdleChangePlusOneTypesDoneEvent
import via.rider.statemachine.events.idle.ClickIdleCurrentLocationButtonEvent
import via.rider.statemachine.events.idle.ClickIdleEnableLocationServicesDialogNegativeEvent
import via.rider.statemachine.events.idle.ClickIdleEnableLocationServicesDialogPositiveEvent
import via.rider.statemachine.events.idle.ClickIdleLocationButtonWithGpsTurnedOffEvent
import via.rider.statemachine.events.idle.ClickIdleRemovePassengerEvent
import via.rider.statemachine.events.idle.ClickInactiveManualSelectionDestinationDialogButtonEvent
import via.rider.statemachine.events.idle.ClickInactiveManualSelectionOriginDialogButtonEvent
import via.rider.statemachine.events.idle.ClickManualSelectionDestinationListDialogCloseButtonEvent
import via.rider.statemachine.events.idle.ClickManualSelectionOriginListDialogCloseButtonEvent
import via.rider.statemachine.events.idle.ClickOriginAddressBubbleViewEvent
import via.rider.statemachine.events.idle.ClickOriginAddressViewEvent
import via.rider.statemachine.events.idle.ClickOriginOutOfZoneButtonEvent
import via.rider.statemachine.events.idle.ClickOriginSuggestionEvent
import via.rider.statemachine.events.idle.ClickOriginWhitelistSelectedEvent
import via.rider.statemachine.events.idle.ClickRefreshEmailVerificationEvent
import via.rider.statemachine.events.idle.ClickRefreshEmailVerificationFinishedEvent
import via.rider.statemachine.events.idle.ClickSearchDestinationAddressViewEvent
import via.rider.statemachine.events.idle.ClickSetDestinationEvent
import via.rider.statemachine.events.idle.ClickSetOnMapEvent
import via.rider.statemachine.events.idle.ClickSetOriginEvent
import via.rider.statemachine.events.idle.ClickSwapOriginAndDestinationEvent
import via.rider.statemachine.events.idle.DestinationAddressInputEditedEvent
import via.rider.statemachine.events.idle.DestinationAddressSuggestionsResponseEvent
import via.rider.statemachine.events.idle.DestinationGeocodeAddressResponseEvent
import via.rider.statemachine.events.idle.DestinationSuggestionsWithDetailsEvent
import via.rider.statemachine.events.idle.DropoffSuggestionClickEvent
import via.rider.statemachine.events.idle.DropoffSuggestionManualSelectionClickEvent
import via.rider.statemachine.events.idle.IdlePlusOneTypesErrorEvent
import via.rider.statemachine.events.idle.ManualSelectionDestinationErrorEvent
import via.rider.statemachine.events.idle.ManualSelectionDestinationResponseEvent
import via.rider.statemachine.events.idle.ManualSelectionOriginErrorEvent
import via.rider.statemachine.events.idle.ManualSelectionOriginResponseEvent
import via.rider.statemachine.events.idle.MapMoveToDropoffSuggestionFinishedEvent
import via.rider.statemachine.events.idle.OriginAddressInputEditedEvent
import via.rider.statemachine.events.idle.OriginAddressResponseEvent
import via.rider.statemachine.events.idle.OriginAddressSuggestionsResponseEvent
import via.rider.statemachine.events.idle.OriginSuggestionsWithDetailsEvent
import via.rider.statemachine.events.idle.PickupDropoffBottomStateChangedEvent
import via.rider.statemachine.events.idle.PickupDropoffBottomStateInitEvent
import via.rider.statemachine.events.idle.PlusOneTypesLoadingInTheBackgroundEvent
import via.rider.statemachine.events.idle.PlusOneTypesStoppedLoadingInTheBackgroundEvent
import via.rider.statemachine.events.idle.PoiSelectedEvent
import via.rider.statemachine.events.idle.ResetDestinationEvent
import via.rider.statemachine.events.idle.ResetOriginEvent
import via.rider.statemachine.events.idle.ShowOriginManualSelectionBeforeProposalEvent
import via.rider.statemachine.events.idle.SwapOriginAndDestinationFinishedEvent
import via.rider.statemachine.events.idle.UpdatedPermittedAreasAfterClickToEditOriginAddressEvent
import via.rider.statemachine.events.idle.UpdatedPermittedAreasAfterSelectedOriginAddressSuggestionEvent
import via.rider.statemachine.events.idle.UpdatedPermittedAreasInEditOriginAddressEvent
import via.rider.statemachine.events.legacy.OnActivePersonaChangedEvent
import via.rider.statemachine.events.legacy.RefreshViewModelsFromLegacyEvent
import via.rider.statemachine.events.map.ClickDismissPoiSelectionAnimationCanceledEvent
import via.rider.statemachine.events.map.ClickDismissPoiSelectionAnimationFinishedEvent
import via.rider.statemachine.events.map.ClickMapMarkerAnimationCanceledEvent
import via.rider.statemachine.events.map.ClickMapMarkerAnimationFinishedEvent
import via.rider.statemachine.events.map.ClickMapMarkerEvent
import via.rider.statemachine.events.map.MapMoveCanceledEvent
import via.rider.statemachine.events.map.MapMoveFinishedEvent
import via.rider.statemachine.events.map.MapMoveStartedEvent
import via.rider.statemachine.events.map.MapReadyEvent
import via.rider.statemachine.events.proposal.DeeplinkReceivedEvent
import via.rider.statemachine.events.proposal.preschedule.ClickExitAppDialogNegativeEvent
import via.rider.statemachine.events.proposal.preschedule.ClickExitAppDialogPositiveEvent
import via.rider.statemachine.events.proposal.preschedule.DestinationAddressPlaceDetailsRequestSentEvent
import via.rider.statemachine.events.toolbar.ChangePersonaErrorEvent
import via.rider.statemachine.events.toolbar.ChangePersonaRequestSent
import via.rider.statemachine.events.toolbar.ClickNegativeWavConfirmationEvent
import via.rider.statemachine.events.toolbar.ClickPositiveWavConfirmationEvent
import via.rider.statemachine.events.toolbar.ClickToolbarWavButtonEvent
import via.rider.statemachine.events.toolbar.PaymentMethodClickedEvent
import via.rider.statemachine.events.toolbar.PersonaChangeResponseEvent
import via.rider.statemachine.events.toolbar.ProfileSwitcherClickedEvent
import via.rider.statemachine.events.toolbar.WavToggleUpdateErrorEvent
import via.rider.statemachine.events.toolbar.WavToggleUpdateResponseEvent
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.map.DestinationMapReadyAndMovingState
import via.rider.statemachine.states.idle.map.MovingToPreviousOriginLocationState
import via.rider.statemachine.states.idle.map.SetDestinationMapMovingState
import via.rider.statemachine.states.idle.map.SetOriginMapMovingState
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationSelectedState
import via.rider.statemachine.states.interfaces.MapMovingStateInterface
import via.rider.util.LatLngUtils
import via.statemachine.State
import via.statemachine.analytics.AnalyticsContext
import via.statemachine.annotations.AutoEventHandler

/**
 * Every event class listed here must have a matching handleX override on this handler or its base
 * classes for dispatch to reach it.
 */
@AutoEventHandler(events = [
    KeyboardVisibilityChangeEvent::class,
    ClickActivityBackButtonEvent::class,
    OriginSuggestionsWithDetailsEvent::class,
    DestinationSuggestionsWithDetailsEvent::class,
    ClickOriginSuggestionEvent::class,
    ClickDestinationSuggestionEvent::class,
    ClickSetOriginEvent::class,
    ClickOriginAddressViewEvent::class,
    ClickDestinationAddressViewEvent::class,
    MapMoveStartedEvent::class,
    MapMoveFinishedEvent::class,
    MapMoveCanceledEvent::class,
    ResetOriginEvent::class,
    ResetDestinationEvent::class,
    ClickClearOriginAddressInputEvent::class,
    OriginAddressSuggestionsResponseEvent::class,
    DestinationAddressSuggestionsResponseEvent::class,
    ClickClearDestinationAddressInputEvent::class,
    OriginAddressInputEditedEvent::class,
    DestinationAddressInputEditedEvent::class,
    ClickIdleAddPassengerEvent::class,
    ClickIdleRemovePassengerEvent::class,
    OriginAddressResponseEvent::class,
    DestinationGeocodeAddressResponseEvent::class,
    PaymentMethodClickedEvent::class,
    ProfileSwitcherClickedEvent::class,
    ChangePersonaRequestSent::class,
    ChangePersonaErrorEvent::class,
    PersonaChangeResponseEvent::class,
    MapReadyEvent::class,
    ClickIdleCurrentLocationButtonEvent::class,
    DeeplinkReceivedEvent::class,
    CameraInZoneChangedEvent::class,
    ManualSelectionOriginResponseEvent::class,
    ManualSelectionOriginErrorEvent::class,
    ClickInactiveManualSelectionOriginDialogButtonEvent::class,
    ClickManualSelectionOriginListDialogCloseButtonEvent::class,
    ClickOriginWhitelistSelectedEvent::class,
    ClickSetDestinationEvent::class,
    ManualSelectionDestinationResponseEvent::class,
    ManualSelectionDestinationErrorEvent::class,
    ClickInactiveManualSelectionDestinationDialogButtonEvent::class,
    ClickManualSelectionDestinationListDialogCloseButtonEvent::class,
    ClickDestinationWhitelistSelectedEvent::class,
    ClickMapMarkerAnimationFinishedEvent::class,
    ClickMapMarkerAnimationCanceledEvent::class,
    PoiSelectedEvent::class,
    DropoffSuggestionClickEvent::class,
    DropoffSuggestionManualSelectionClickEvent::class,
    MapMoveToDropoffSuggestionFinishedEvent::class,
    ClickMapMarkerEvent::class,
    PickupDropoffBottomStateChangedEvent::class,
    ClickSetOnMapEvent::class,
    DestinationAddressPlaceDetailsRequestSentEvent::class,
    AddressPlaceDetailsResponseEvent::class,
    ClickOriginAddressBubbleViewEvent::class,
    ClickDestinationAddressBubbleViewEvent::class,
    ClickExitAppDialogPositiveEvent::class,
    ClickExitAppDialogNegativeEvent::class,
    ClickIdleChangePlusOneTypesDoneEvent::class,
    IdlePlusOneTypesErrorEvent::class,
    ClickSwapOriginAndDestinationEvent::class,
    SwapOriginAndDestinationFinishedEvent::class,
    OnActivePersonaChangedEvent::class,
    ClickOriginOutOfZoneButtonEvent::class,
    ClickDestinationOutOfZoneButtonEvent::class,
    ClickAddDestinationSuggestionToFavoriteEvent::class,
    ClickAddOriginSuggestionToFavoriteEvent::class,
    AddDestinationToFavoriteAddressPlaceDetailsResponseEvent::class,
    AddOriginToFavoriteAddressPlaceDetailsResponseEvent::class,
    AddedFavoriteFinishedEvent::class,
    ClickToolbarWavButtonEvent::class,
    ClickPositiveWavConfirmationEvent::class,
    ClickNegativeWavConfirmationEvent::class,
    WavToggleUpdateResponseEvent::class,
    WavToggleUpdateErrorEvent::class,
    ClickIdleLocationButtonWithGpsTurnedOffEvent::class,
    ClickIdleEnableLocationServicesDialogPositiveEvent::class,
    ClickIdleEnableLocationServicesDialogNegativeEvent::class,
    PickupDropoffBottomStateInitEvent::class,
    ClickDismissPoiSelectionAnimationFinishedEvent::class,
    ClickDismissPoiSelectionAnimationCanceledEvent::class,
    ShowOriginManualSelectionBeforeProposalEvent::class,
    UpdatedPermittedAreasInEditOriginAddressEvent::class,
    UpdatedPermittedAreasAfterSelectedOriginAddressSuggestionEvent::class,
    UpdatedPermittedAreasAfterClickToEditOriginAddressEvent::class,
    ClickRefreshEmailVerificationEvent::class,
    ClickRefreshEmailVerificationFinishedEvent::class,
    ClickSearchDestinationAddressViewEvent::class,
    RefreshViewModelsFromLegacyEvent::class,
    PlusOneTypesLoadingInTheBackgroundEvent::class,
    PlusOneTypesStoppedLoadingInTheBackgroundEvent::class,
])
/**
 * Handles map and destination-selection events while the rider is in the idle flow; each handler
 * builds the next state from a payload copied out of the current state with fromState.
 */
class IdleEventHandler(
    private val poiSuggestionsController: PoiSuggestionsController
) : AbstractEventHandler(), RiderEventHandler {

    // Ends a map drag that was cancelled: the camera target becomes the current map location, and
    // only the states named below move on; any other state is returned unchanged.
    override fun handleMapMoveCanceled(state: State<*>, event: MapMoveCanceledEvent): State<*> {

        // Defaults to SetOriginState; only the dropoff-first setting switches the result to
        // SetDestinationState.
        var newStateClass: Class<out IdleState<*>> = SetOriginState::class.java

        val currentLocation = LatLng(event.payload.target.latitude, event.payload.target.longitude)
        val payload = fromState(state)
        payload.currentMapLocation = currentLocation
        when {
            // Exact class comparison, not instanceof, so a subclass of
            // DestinationMapReadyAndMovingState falls through to the next branch or is returned as
            // is.
            state.javaClass == DestinationMapReadyAndMovingState::class.java -> {
                // In this state the camera target is also taken as the origin, unlike the branch
                // below, which leaves originLatLng untouched.
                payload.originLatLng = currentLocation
                if (repositoriesContainer.settingsManager.isDropoffFirstEnabled()) {
                    newStateClass = SetDestinationState::class.java
                }
            }

            // Any of these moving states, including subclasses, only records the camera position
            // and leaves the origin and destination as they were.
            ObjectUtils.isInstanceOfAny(
                state,
                SetOriginMapMovingState::class.java,
                MovingToPreviousOriginLocationState::class.java,
                SetDestinationMapMovingState::class.java
            ) -> {
                if (repositoriesContainer.settingsManager.isDropoffFirstEnabled()) {
                    newStateClass = SetDestinationState::class.java
                }
            }

            else -> return state
        }

        // setReuseLastState(false) forces a fresh state built from this payload rather than a
        // cached instance of the same class.
        return stateMachine.buildState(State.builder(newStateClass)
            .setReuseLastState(false)
            .setPayload(payload))
    }

    // After the map animates to a dropoff suggestion, the camera target becomes the destination; a
    // manual-selection polygon at that spot decides whether the rider picks from a list or keeps
    // the plain destination.
    override fun handleMapMoveToDropoffSuggestionFinished(
        state: State<*>,
        event: MapMoveToDropoffSuggestionFinishedEvent
    ): State<*> {
        val currentLocation = LatLng(event.payload.target.latitude, event.payload.target.longitude)
        val payload = fromState(state)
        payload.currentMapLocation = currentLocation
        // Zoom is kept so the next state can restore the same camera framing.
        payload.cameraZoomLevel = event.payload.zoom
        payload.destinationLatLng = currentLocation
        val manuallySelectedPolygon =
            repositoriesContainer.polygonsRepository.getManualSelectionPolygonByLocation(currentLocation.googleStyleLatLng)
        // Stored even when null, which clears any polygon left from an earlier destination.
        payload.corePayload.destinationManuallySelectedPolygon = manuallySelectedPolygon

        return if (manuallySelectedPolygon != null) {
            // A manual-selection area has no street address, so the polygon label fills all three
            // address fields until the rider picks a spot inside it.
            payload.destinationAddress = AddressEntity(
                manuallySelectedPolygon.label,
                manuallySelectedPolygon.label,
                manuallySelectedPolygon.label
            )

            stateMachine.buildState(
                State.builder(getManualSelectionDestinationPolygonStateClass()).setPayload(
                    payload
                )
            )

        } else {

            // Without a polygon the destination is applied from the raw camera target with no
            // address, so the address is resolved later from coordinates.
            stateMachine.buildState(State.builder(SetDestinationState::class.java).setPayload(
                applyDestination(
                    state,
                    null,
                    LatLngUtils.fromGoogleLatLng(event.payload.target)
                )))
        }
    }

    // Sets the destination from a map tap or pin. A manual-selection polygon leads to the polygon
    // picker; otherwise the next state depends on whether an origin address is already known.
    override fun handleClickSetDestination(
        state: State<*>,
        event: ClickSetDestinationEvent
    ): State<*> {
        val payload = fromState(state)
        payload.destinationLatLng = event.payload
        val manuallySelectedPolygon =
            repositoriesContainer.polygonsRepository.getManualSelectionPolygonByLocation(event.payload.googleStyleLatLng)

        // The pickup/dropoff analytics event is read from the shared analytics context, updated,
        // and pushed back so later steps see the added fields.
        val requestedPickupEvent = RequestedPickupDropoffEvent.getFromAnalyticsContext()
        return if (manuallySelectedPolygon != null) {
            // Moving-map states are not saved as the return target, since they are transient and
            // restoring one would resume a camera move that has already ended.
            if (state !is MapMovingStateInterface) {
                // Remember the current state so it can be restored after the manual selection
                stateMachine.savePreviousState(
                    "via.rider.statemachine.eventhandlers.IdleEventHandler.CLICK_MANUAL_SELECTION_SAVED_STATE_KEY",
                    state
                )
            }
            // Centers the map on the tapped destination so the picker opens at the polygon.
            payload.currentMapLocation = payload.destinationLatLng
            payload.destinationManuallySelectedPolygon = manuallySelectedPolygon
            requestedPickupEvent.destinationPolygon = manuallySelectedPolygon
            // Airports are reported separately from other manual-selection areas so they can be
            // told apart in analytics.
            requestedPickupEvent.dropoffTypeInType =
                if (manuallySelectedPolygon.isAirport) "airport" else "manual_selection"
            requestedPickupEvent.pushToAnalyticsContext()

            stateMachine.buildState(
                State.builder(getManualSelectionDestinationPolygonStateClass()).setPayload(
                    payload
                )
            )

        } else {
            // resolveOrNull turns a failed lookup into null, so a tap outside every polygon still
            // records a null origin polygon instead of aborting the handler.
            val originPolygon = ObjectUtils.resolveOrNull(Supplier {
                repositoriesContainer.polygonsRepository.getPolygonByLocation(
                    LatLngUtils.toGoogleLatLng(event.payload), true
                )
            })
            // The polygon is looked up at the destination point but stored as originPolygon; this
            // is the value the analytics event receives as written.
            requestedPickupEvent.originPolygon = originPolygon
            requestedPickupEvent.pushToAnalyticsContext()

            // applyDestination is called again for each branch, so each built state gets its own
            // payload. With an origin address the flow goes to the set-on-map confirmation;
            // without one the rider is sent to enter the pickup address first.
            if (applyDestination(
                    state,
                    null,
                    event.payload
                ).originAddress != null
            ) buildState(
                SetOnMapDestinationSelectedState::class.java, applyDestination(
                    state, null, event.payload
                )
            ) else buildState(
                EditOriginAddressState::class.java,
                applyDestination(state, null, event.payload)
            )
        }
    }

    // Clears the destination flow back to SetDestinationState, resetting proposal analytics and
    // restarting the pickup/dropoff timing.
    override fun handleResetDestination(
        state: State<*>,
        event: ResetDestinationEvent
    ): State<*> {
        val payload = fromState(state)
        // Drops every value logged under ProposalAnalyticsLog so a new proposal does not carry
        // fields from the abandoned one.
        AnalyticsContext.getInstance().clearAllForAnalyticsLog(
            ProposalAnalyticsLog::class.java
        )
        val requestedPickupEvent = RequestedPickupDropoffEvent.getFromAnalyticsContext()
        // The flow start time is reset to now, so durations measured from it count from this reset
        // rather than from the first attempt.
        requestedPickupEvent.flowStartTs =
            System.currentTimeMillis()
        requestedPickupEvent.pushToAnalyticsContext()
        // setReuseLastState(true), unlike the cancel handler, lets the state machine reuse an
        // existing SetDestinationState instance with this payload.
        return stateMachine.buildState(
            State.builder(SetDestinationState::class.java).setReuseLastState(true)
                .setPayload(payload)
        )
    }

}
