package via.rider.statemachine.eventhandlers

import app.viewmodel.dialog.AlertDialogPayload.AlertDialogPayloadBuilder
import via.rider.controllers.PoiSuggestionsController
import via.rider.model.MarkerType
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
import via.rider.statemachine.payload.CorePayload
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.map.DestinationMapReadyAndMovingState
import via.rider.statemachine.states.idle.map.OriginMapReadyAndMovingState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState
import via.rider.statemachine.states.loading.MapLoadingState
import via.rider.statemachine.states.loading.MapLoadingWithDeeplinkState
import via.statemachine.State
import via.statemachine.analytics.AnalyticsContext
import via.statemachine.annotations.AutoEventHandler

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
    PlusOneTypesStoppedLoadingInTheBackgroundEvent::class
])
class IdleEventHandler(private val poiSuggestionsController: PoiSuggestionsController) :
        AbstractEventHandler(),
        RiderEventHandler {

    //region event handlers
    override fun handleClickDestinationOutOfZoneButton(
            state: State<*>,
            event: ClickDestinationOutOfZoneButtonEvent
    ): State<*> = handleClickDestinationAddressView(state, event)

    override fun handleClickOriginOutOfZoneButton(
            state: State<*>,
            event: ClickOriginOutOfZoneButtonEvent
    ): State<*> = buildEditOriginAddressState(state)

    override fun handleClickClearOriginAddressInput(
            state: State<*>,
            event: ClickClearOriginAddressInputEvent
    ): State<*> {
        // Clearing the input also resets the suggestions to the initial origin list (false selects
        // origin), so a stale result list never stays under an empty field.
        val payload = state.editIdleAddressPayload
        payload.setOriginAddressInputText("")
        payload.setOriginAddressesSuggestions(getInitialSuggestions(false, state.corePayload))

        // The last state is not reused, so the edit screen is rebuilt with the cleared text and
        // fresh suggestions even when the rider is already on it.
        return stateMachine.buildState(State.builder(EditOriginAddressState::class.java)
                .setPayload(payload)
                .setReuseLastState(false))
    }

    override fun handleClickClearDestinationAddressInput(
            state: State<*>,
            event: ClickClearDestinationAddressInputEvent
    ): State<*> {
        val payload = state.editIdleAddressPayload
        payload.setDestinationAddressInputText("")
        // Same reset as for the origin, with true selecting the destination's initial suggestions.
        payload.setDestinationAddressesSuggestions(getInitialSuggestions(true, state.corePayload))

        return stateMachine.buildState(State.builder(EditDestinationAddressState::class.java)
                .setPayload(payload)
                .setReuseLastState(false))
    }

    override fun handleClickRefreshEmailVerificationFinished(
            state: State<*>,
            event: ClickRefreshEmailVerificationFinishedEvent
    ): State<*> {
        // Returns whatever state was saved under this key before the email verification refresh
        // started, so the rider goes back to where the refresh was triggered rather than to a
        // fixed state.
        return stateMachine.popSavedPreviousStateByKey("via.rider.statemachine.eventhandlers.IdleEventHandler.CLICK_REFRESH_MAIL_STATE_KEY")
    }

    override fun handleRefreshViewModelsFromLegacy(
            state: State<*>,
            event: RefreshViewModelsFromLegacyEvent
    ): State<*> =
            buildState(state.javaClass, state.payload, true)

    override fun handlePlusOneTypesStoppedLoadingInTheBackground(
            state: State<*>,
            event: PlusOneTypesStoppedLoadingInTheBackgroundEvent
    ): State<*> = if (state is IdleState) {
        val payload = fromState(state)
        payload.setPlusOneTypesLoadingInTheBackground(false)
        // A null event payload only clears the loading flag and leaves the passenger and item
        // counts as they were. A null item count is stored as 0.
        event.payload?.let {
            payload.setPassengersCount(it.passengersCount)
            payload.setPlusOneTypesItemsCount(it.itemsCount ?: 0)
        }
        buildState(state.javaClass, payload)
    } else state

    override fun handleMapReady(
            state: State<*>,
            event: MapReadyEvent
    ): State<*> {
        // When the current state is not idle, a fresh payload with an empty core payload is used,
        // so any idle fields from an earlier flow are not carried into the new map session.
        val statePayload = if (state is IdleState) {
            state.statePayload as IdleStatePayload
        } else {
            IdleStatePayload(CorePayload())
        }
        // An origin already held in the idle payload is kept; the map-ready location only seeds
        // the origin when none has been set, so re-entering this handler does not overwrite a
        // chosen pickup point.
        if (statePayload.originLatLng == null) {
            statePayload.setOriginLatLng(event.payload)
        }
        // The check runs against the incoming state, not the payload, so the plus-one values are
        // copied only when leaving the map loading state. Idle states already carry these values
        // in their own payload.
        if (state is MapLoadingState) {
            // carry the plus-one types loading progress over from the loading state
            state.payload.let {
                statePayload.setPlusOneTypesLoadingInTheBackground(it.isPlusOneTypesLoadingInTheBackground)
                statePayload.setPassengersCount(it.passengersCount)
                statePayload.setPlusOneTypesItemsCount(it.plusOneTypesItemsCount)
            }
        }
        statePayload.setCurrentMapLocation(event.payload)
        // In destination-first mode the destination list is prefilled with the initial
        // suggestions, so the destination screen has entries before the user types anything.
        if (repositoriesContainer.settingsManager.shouldShowDestinationFirst()) {
            statePayload.setDestinationAddressesSuggestions(getInitialSuggestions(true, state.corePayload))
        }
        // Proposal analytics are cleared before the flow start time is stamped, so a new flow
        // never reports timing or values left over from a previous proposal. The pickup/dropoff
        // event is read, updated and pushed back so the timestamp persists in the shared analytics
        // context.
        AnalyticsContext.getInstance().clearAllForAnalyticsLog(ProposalAnalyticsLog::class.java)
        val fromAnalyticsContext = RequestedPickupDropoffEvent.getFromAnalyticsContext()
        fromAnalyticsContext.setFlowStartTs(System.currentTimeMillis())
        fromAnalyticsContext.pushToAnalyticsContext()

        // A deeplink that arrived during map loading takes precedence over the origin-first or
        // destination-first choice, so the proposal flow is built directly from the deeplink
        // payload instead of entering a map-moving state.
        return if (state is MapLoadingWithDeeplinkState) {
            val deeplinkPayload = state.statePayload
            buildStateForProposalDeeplink(deeplinkPayload.proposalDeeplink, state, statePayload)
        } else {
            // The same setting decides the first state: origin-first leads to the origin map
            // state, otherwise the destination map state is entered with the payload prepared
            // above.
            if (!repositoriesContainer.settingsManager.shouldShowDestinationFirst()) {
                stateMachine.buildState(State.builder(OriginMapReadyAndMovingState::class.java)
                        .setPayload(statePayload))
            } else {
                stateMachine.buildState(State.builder(DestinationMapReadyAndMovingState::class.java)
                        .setPayload(statePayload))
            }
        }
    }


    //region MANUAL SELECTION
    override fun handleManualSelectionDestinationError(
            state: State<*>,
            event: ManualSelectionDestinationErrorEvent): State<*> {

        // On a manual selection error the destination marker and its selected polygon are both
        // removed, so the map does not show a destination that was rejected.
        val payload = fromState(state)
        payload.removeMarker(MarkerType.DESTINATION_MARKER)
        payload.setDestinationManuallySelectedPolygon(null)
        // The error message is shown in an alert while the rider stays in the same state class, so
        // the rider can pick again without leaving the current screen.
        val dialogPayloadBuilder = AlertDialogPayloadBuilder()
        dialogPayloadBuilder.setMessage(event.payload.message)
        payload.setAlertDialogPayload(
                dialogPayloadBuilder.build())

        return stateMachine.buildState(State.builder(state.javaClass)
                .setPayload(payload))
    }

    override fun handleClickManualSelectionOriginListDialogClose(
            state: State<*>,
            event: ClickManualSelectionOriginListDialogCloseButtonEvent): State<*> =
            buildOriginMapState(state)


    //endregion - MANUAL_SELECTION
    //endregion
}
