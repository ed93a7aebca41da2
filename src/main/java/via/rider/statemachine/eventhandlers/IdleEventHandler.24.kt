package via.rider.statemachine.eventhandlers

import hall.georgia.R
import via.rider.controllers.PoiSuggestionsController
import via.rider.model.MarkerType
import via.rider.model.RequestedPickupDropoffEvent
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
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.IdleEnableLocationServicesDialogState
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToCurrentLocationState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToOriginCurrentLocationState
import via.rider.statemachine.states.idle.map.SetOnMapDestinationMovingToCurrentLocationState
import via.rider.statemachine.states.idle.map.SetOnMapOriginMovingToCurrentLocationState
import via.rider.statemachine.states.idle.map.SetOriginMovingToCurrentLocationState
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginState
import via.rider.statemachine.states.idle.suggestions.SwapDestinationToOriginState
import via.rider.statemachine.states.idle.suggestions.SwapOriginToDestinationState
import via.rider.statemachine.states.interfaces.MapMovingStateInterface
import app.viewmodel.dialog.AlertDialogPayload
import via.smvvm.payload.IPayloadWithAlertDialog
import via.statemachine.State
import via.statemachine.annotations.AutoEventHandler
import via.statemachine.exceptions.IllegalEventInStateException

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
class IdleEventHandler(
    private val poiSuggestionsController: PoiSuggestionsController,
) : BaseIdleEventHandler(),
    RiderEventHandler {
    companion object {
        /**
         * Resolves the IdleStatePayload for a state, trying four cases in order. An existing
         * IdleStatePayload is returned as is, so changes made by the caller reach the state
         * directly. A MapMovingStateInterface state gets a payload built from the state itself,
         * but the state is not modified.
         */
        private fun fromState(state: State<*>): IdleStatePayload {
            return if (state.statePayload is IdleStatePayload) {
                state.statePayload as IdleStatePayload
            } else if (state is MapMovingStateInterface) {
                IdleStatePayload(state)
            } else if (state.payloadClass == IdleStatePayload::class.java) {
                val result = IdleStatePayload(state.statePayload)
                state.statePayload = result
                result
            } else {
                // Reaching this point means the state has no payload that can become an
                // IdleStatePayload. Callers rely on the exception instead of a null result.
                throw IllegalStateException(
                    "IdleStatePayload should already be present at that time.")
            }
        }
    }

    // Exchanges every origin field with its destination counterpart in one payload, then moves to
    // the swap state that matches the field being edited.
    override fun handleClickSwapOriginAndDestination(
        state: State<*>,
        event: ClickSwapOriginAndDestinationEvent,
    ): State<*> {
        val payload = getEditIdleAddressPayload(state)

        // Editing the origin leads to SwapOriginToDestinationState. Every other state, including
        // destination editing, leads to SwapDestinationToOriginState.
        val targetStateClass: Class<*> = if (state is EditOriginAddressState) {
            SwapOriginToDestinationState::class.java
        } else {
            SwapDestinationToOriginState::class.java
        }

        // The origin values must be captured before any assignment below. Each origin field is
        // overwritten first and its old value is then given to the destination. Without these
        // copies, both sides would end up holding the destination values.
        val originAddress = payload.originAddress
        val originAddressInputText = payload.originAddressInputText
        val selectedOriginSuggestion = payload.selectedOriginSuggestion
        val originAddressesSuggestions = payload.originAddressesSuggestions
        val originLatLng = payload.originLatLng
        // Markers are swapped too, so the map pins follow their addresses. A missing marker on
        // either side is simply carried over to the other side.
        val originMarker = payload.getMarker(MarkerType.ORIGIN_MARKER)

        // moving origin <-> destination
        payload.originAddress = payload.destinationAddress
        payload.destinationAddress = originAddress
        payload.originAddressInputText = payload.destinationAddressInputText
        payload.destinationAddressInputText = originAddressInputText
        payload.selectedOriginSuggestion = payload.selectedDestinationSuggestion
        payload.selectedDestinationSuggestion = selectedOriginSuggestion
        payload.originAddressesSuggestions = payload.destinationAddressesSuggestions
        payload.destinationAddressesSuggestions = originAddressesSuggestions
        payload.originLatLng = payload.destinationLatLng
        payload.destinationLatLng = originLatLng
        payload.setMarker(MarkerType.ORIGIN_MARKER, payload.getMarker(MarkerType.DESTINATION_MARKER))
        payload.setMarker(MarkerType.DESTINATION_MARKER, originMarker)
        // The same payload object, now mutated, is passed to the new state. No copy is made.
        return stateMachine.buildState(State.builder(targetStateClass).setPayload(payload))
    }

    // Switches to manual polygon selection for the origin before a proposal. The origin marker is
    // dropped and the proposal flag is cleared until a polygon is chosen.
    override fun handleShowOriginManualSelectionBeforeProposal(state: State<*>, event: ShowOriginManualSelectionBeforeProposalEvent): State<*> {
        val payload = fromState(state)
        val pickupZoneRepository = repositoriesContainer.polygonsRepository
        // The polygon is looked up from the current originLatLng, so originLatLng has to be set
        // before this event arrives.
        payload.originSelectedPolygon = pickupZoneRepository.getManualSelectionPolygonByLocation(payload.originLatLng.googleStyleLatLng)
        payload.removeMarker(MarkerType.ORIGIN_MARKER)
        payload.isReadyForProposal = false
        // The map is centred on the origin so the user starts manual selection from the point
        // already picked.
        payload.currentMapLocation = payload.originLatLng
        // Map-moving states are transient and are never saved as the return point. Only a settled
        // state is stored under this key, so that closing manual selection can return to it.
        if (state !is MapMovingStateInterface) {
            stateMachine.savePreviousState(
                "via.rider.statemachine.eventhandlers.IdleEventHandler.CLICK_MANUAL_SELECTION_SAVED_STATE_KEY", state)
        }
        return stateMachine.buildState(State.builder(manualSelectionOriginPolygonStateClass)
            .setPayload(payload))
    }

    // Chooses the "move to current location" state for the field being edited and records the
    // selection source for analytics before the transition.
    override fun handleClickIdleCurrentLocationButton(
        state: State<*>,
        event: ClickIdleCurrentLocationButtonEvent,
    ): State<*> {
        val requestedPickupDropoffEventContext = RequestedPickupDropoffEvent.getFromAnalyticsContext()
        // SetOnMapOriginState is tested inside SetOriginState, so the more specific on-map state
        // has to be checked first. Reversing these checks would send on-map editing to the plain
        // moving state.
        val targetStateClass: Class<*>? = if (state is SetOriginState) {
            requestedPickupDropoffEventContext.setPickupSelectionOption("map",
                "current location")
            if (state is SetOnMapOriginState) {
                SetOnMapOriginMovingToCurrentLocationState::class.java
            } else {
                SetOriginMovingToCurrentLocationState::class.java
            }
        } else if (state is SetDestinationState) {
            val appSettingsRepository = repositoriesContainer.settingsManager

            // With dropoff-first enabled, outside on-map destination editing, the current-location
            // button sets the pickup and not the dropoff. That is why the analytics records a
            // pickup option here.
            if (appSettingsRepository.isDropoffFirstEnabled() && state !is SetOnMapDestinationState) {
                requestedPickupDropoffEventContext.setPickupSelectionOption("map",
                    "current location")
                SetDestinationMovingToOriginCurrentLocationState::class.java
            } else if (state is SetOnMapDestinationState) {
                requestedPickupDropoffEventContext.setDropoffSelectionOption("map",
                    "current location")
                SetOnMapDestinationMovingToCurrentLocationState::class.java
            } else {
                requestedPickupDropoffEventContext.setDropoffSelectionOption("map",
                    "current location")
                SetDestinationMovingToCurrentLocationState::class.java
            }
        } else {
            null
        }
        // Only origin and destination setting states accept this event. Any other state raises
        // IllegalEventInStateException instead of silently ignoring the click.
        if (targetStateClass == null) {
            throw IllegalEventInStateException(state,
                event,
                "Expected to be in SetOriginState or SetDestinationState")
        }
        // This is a direct cast, not fromState. It assumes SetOriginState and SetDestinationState
        // always carry an IdleStatePayload, and it throws ClassCastException if they do not.
        val payload = state.statePayload as IdleStatePayload
        // The event carries the location to move to. The target moving state reads it from
        // currentMapLocation.
        payload.currentMapLocation = event.payload
        return stateMachine.buildState(State.builder(targetStateClass).setPayload(payload))
    }

    override fun handleClickDestinationAddressBubbleView(
        state: State<*>,
        event: ClickDestinationAddressBubbleViewEvent,
    ): State<*> {
        // A click on the destination bubble is handled exactly like a click on the destination
        // address view.
        return handleClickDestinationAddressView(state, event)
    }

    override fun handleClickIdleLocationButtonWithGpsTurnedOff(
        state: State<*>,
        event: ClickIdleLocationButtonWithGpsTurnedOffEvent,
    ): State<*> {
        // Shows a non-cancelable dialog asking the user to enable location. The dialog can only be
        // left through one of its two buttons, which are handled by the positive and negative
        // dialog events.
        val payload = fromState(state)
        val alertDialogPayload = AlertDialogPayload.Builder()
            .setMessage(R.string.please_enable_location)
            .setPositiveButtonText(R.string.open_location_settings)
            .setNegativeButtonText(R.string.cancel)
            .setCancelable(false)
            .build()
        (payload as IPayloadWithAlertDialog).alertDialogPayload = alertDialogPayload
        return stateMachine.buildState(State.builder(IdleEnableLocationServicesDialogState::class.java)
            .setPayload(payload))
    }
}
