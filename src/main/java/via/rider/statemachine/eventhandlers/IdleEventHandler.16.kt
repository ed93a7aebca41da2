package via.rider.statemachine.eventhandlers

import com.google.android.gms.maps.model.CameraPosition
import via.rider.controllers.PoiSuggestionsController
import via.rider.infra.utils.ObjectUtils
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
import via.rider.statemachine.states.idle.SetDestinationMovingToSuggestionLocationState
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOnMapDestinationMovingToSuggestionLocationState
import via.rider.statemachine.states.idle.SetOriginMovingToSuggestionLocationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.map.MovingToPreviousOriginLocationState
import via.rider.statemachine.states.idle.map.SetDestinationMapMovingState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToCurrentLocationState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToDropoffSuggestionLocationState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToOriginCurrentLocationState
import via.rider.statemachine.states.idle.map.SetOnMapDestinationMovingToCurrentLocationState
import via.rider.statemachine.states.idle.map.SetOnMapDestinationMovingToFavoriteMarkerState
import via.rider.statemachine.states.idle.map.SetOnMapDestinationMovingToOriginManualSelectionState
import via.rider.statemachine.states.idle.map.SetOnMapOriginMovingToCurrentLocationState
import via.rider.statemachine.states.idle.map.SetOnMapOriginMovingToManualSelectionState
import via.rider.statemachine.states.idle.map.SetOriginMapMovingState
import via.rider.statemachine.states.idle.map.SetOriginMovingToCurrentLocationState
import via.rider.statemachine.states.idle.suggestions.MapMovingToSelectedDestinationAddressSuggestionState
import via.rider.statemachine.states.idle.suggestions.MapMovingToSelectedOriginAddressSuggestionState
import via.rider.statemachine.states.idle.suggestions.SetDestinationAfterProposalState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationMapMovingState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginMapMovingState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginState
import via.rider.statemachine.states.idle.suggestions.SetOriginAfterProposalState
import via.rider.statemachine.states.idle.suggestions.SetOriginLastKnownLocationState
import via.rider.statemachine.states.interfaces.MapMovingToManualSelectionStateInterface
import via.statemachine.Event
import via.statemachine.State
import via.statemachine.annotations.AutoEventHandler

@AutoEventHandler(
    events = [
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
    ]
)
class IdleEventHandler(

) : AbstractEventHandler(), RiderEventHandler {
    private val poiSuggestionsController: PoiSuggestionsController

    // Picks the idle state that follows once the map camera has stopped moving.
    override fun handleMapMoveFinished(state: State<*>, event: MapMoveFinishedEvent): State<*> {
        var state = state
        val destinationState: Class<*> = SetDestinationState::class.java
        val originState: Class<*> = SetOriginState::class.java
        val onMapDestinationState: Class<*> = SetOnMapDestinationState::class.java
        // The camera target is turned into the app's own LatLng type once and reused by every
        // branch. For a target at 40.7, -74.0, both origin and destination branches store exactly
        // 40.7, -74.0.
        var currentMapLocation = via.rider.frontend.entity.location.LatLng(
            (event.getPayload() as CameraPosition).target.latitude,
            (event.getPayload() as CameraPosition).target.longitude
        )

        // The payload is taken from the incoming state and changed in place. Every branch that
        // rebuilds a state passes on this same object, so the location and zoom set below carry
        // into whichever state comes next.
        val payload = fromState(state)

        // The location and zoom are stored before any branch runs, so even a state that rebuilds
        // itself with no other change records where the camera stopped.
        payload.currentMapLocation = currentMapLocation
        payload.cameraZoomLevel = (event.getPayload() as CameraPosition).zoom

        // The branches are tested in order and the first match wins. Exact-class checks come
        // before the `is` checks, so a subclass of a listed state is only caught by an `is` branch
        // below. A state that matches no branch is returned unchanged, with no rebuild, and the
        // payload changes above are not applied to it.
        if (state.javaClass == SetOnMapOriginState::class.java) {
            // In on-map origin mode, every finished move updates the origin to the camera centre.
            // The state is then rebuilt with its own class so observers see the new payload.
            payload.originLatLng = currentMapLocation
            state = stateMachine.buildState(
                State.builder<Any>(
                    state
                        .javaClass
                ).setPayload(payload)
            )
        } else if (state.javaClass == SetOnMapDestinationState::class.java) {
            // In on-map destination mode, every finished move updates the destination to the
            // camera centre.
            payload.destinationLatLng = currentMapLocation
            state = stateMachine.buildState(
                State.builder<Any>(
                    state
                        .javaClass
                ).setPayload(payload)
            )
        } else if (state.javaClass == SetOriginMovingToSuggestionLocationState::class.java) {
            // After the move to an origin suggestion, the next screen depends on the dropoff-first
            // setting. When it is on, the flow goes to picking the destination; otherwise it stays
            // on the origin screen.
            state = stateMachine.buildState(
                State
                    .builder<Any>((if (repositoriesContainer.getSettingsManager().isDropoffFirstEnabled()) destinationState else originState))
                    .setPayload(payload)
            )
        } else if (state.javaClass == SetDestinationMovingToSuggestionLocationState::class.java || state.javaClass == SetOnMapDestinationMovingToSuggestionLocationState::class.java) {
            // Reaching a destination suggestion on the map marks the trip ready for a proposal
            // before the state is rebuilt, so SetDestinationState receives the flag in the same
            // payload.
            payload.setReadyForProposal(true)

            state = stateMachine.buildState(
                State.builder<Any>(destinationState).setPayload(
                    payload
                )
            )
        } else if (state is SetDestinationMovingToOriginCurrentLocationState) {
            // When the map was moving to the origin's current location from the destination flow,
            // the centre becomes the origin and the rider is kept on the destination screen.
            payload.originLatLng = currentMapLocation
            state = stateMachine.buildState(
                State.builder<Any>(destinationState).setPayload(
                    payload
                )
            )
        } else if (state is MapMovingToManualSelectionStateInterface) {
            // This keeps the raw map LatLng from the camera for the origin manual-selection path,
            // which takes the map type rather than the app LatLng.
            var moveToLocation = (event.getPayload() as CameraPosition).target

            // Both on-map origin manual selection and the destination flow that moves to the
            // origin's manual selection end here by fixing the origin. Every other
            // manual-selection move is treated as the rider choosing a destination.
            if (state is SetOnMapOriginMovingToManualSelectionState ||
                state is SetOnMapDestinationMovingToOriginManualSelectionState
            ) {
                payload.originLatLng = currentMapLocation
                state = this.onOriginManualSelectionMoveFinished(
                    state, payload,
                    moveToLocation
                )
            } else {
                // A manual-selection move for the destination is replayed as a synthetic
                // ClickSetDestinationEvent carrying the map centre. The same destination-setting
                // logic then runs as if the rider had tapped "set destination" at that spot.
                val clickSetDestinationEvent =
                    Event.Builder(ClickSetDestinationEvent::class.java)
                        .setPayload(currentMapLocation)
                        .build() as ClickSetDestinationEvent

                // The resulting state comes from the click handler, not from a state built here,
                // so any transition rules in that handler also apply to this path.
                state = this.handleClickSetDestination(state, clickSetDestinationEvent)
            }
        } else if (ObjectUtils.isInstanceOfAny(
                state, SetOriginMapMovingState::class.java,
                SetOriginMovingToCurrentLocationState::class.java,
                MovingToPreviousOriginLocationState::class.java
            )
        ) {
            // The origin is set from the manual-selection helper, not by assigning originLatLng
            // directly, so whatever the helper does to the payload also happens when the rider
            // drags the map or returns to a previous origin.
            setOriginFromManualSelection(currentMapLocation, payload)

            state = stateMachine.buildState(
                State.builder<Any>(if (state is SetOnMapOriginMovingToCurrentLocationState) SetOnMapOriginState::class.java else originState)
                    .setPayload(
                        payload
                    )
            )
        } else if (state is SetDestinationMapMovingState && (stateMachine.isPreviousStateClassEquals(
                SetDestinationState::class.java
            ) ||
                    stateMachine.isPreviousStateClassEquals(
                        SetDestinationMapMovingState::class
                            .java
                    ))
        ) {
            // Here the map centre goes into the origin even though the next state is the
            // destination screen.
            setOriginFromManualSelection(currentMapLocation, payload)

            state = stateMachine.buildState(
                State.builder<Any>(destinationState).setPayload(
                    payload
                )
            )
        } else if (ObjectUtils.isInstanceOfAny(
                state, SetDestinationMovingToCurrentLocationState::class.java,
                SetDestinationMapMovingState::class.java,
                SetDestinationMovingToDropoffSuggestionLocationState::class.java
            )
        ) {
            // Moves toward the current location, a plain drag, or a dropoff suggestion in the
            // destination flow all commit the map centre as the destination through the shared
            // helper.
            setDestinationFromManualSelection(currentMapLocation, payload)

            state = stateMachine.buildState(
                State.builder<Any>(if (state is SetOnMapDestinationMovingToCurrentLocationState) onMapDestinationState else destinationState)
                    .setPayload(payload)
            )
        } else if (state is MapMovingToSelectedOriginAddressSuggestionState) {
            // Reaching a chosen origin suggestion does not rewrite originLatLng here. The
            // suggestion is expected to have set it already, and only the camera fields were
            // updated above.
            state = stateMachine.buildState(
                State.builder<Any>(SetOnMapOriginState::class.java)
                    .setPayload(payload)
            )
        } else if (state is SetOnMapOriginMapMovingState) {
            // A free drag in on-map origin mode commits the map centre as the origin through the
            // same helper as the regular origin flow.
            setOriginFromManualSelection(currentMapLocation, payload)

            state = stateMachine.buildState(
                State.builder<Any>(SetOnMapOriginState::class.java)
                    .setPayload(payload)
            )
        } else if (state is MapMovingToSelectedDestinationAddressSuggestionState) {
            // As with the origin suggestion, the destination coordinates are kept and only the
            // on-map destination state is rebuilt.
            state = stateMachine.buildState(
                State.builder<Any>(onMapDestinationState)
                    .setPayload(payload)
            )
        } else if (state is SetOriginAfterProposalState) {
            // setReuseLastState(false) forces a fresh SetOriginState instead of reusing the
            // previous one, so edits made after a proposal start from this payload.
            state = stateMachine.buildState(
                State.builder<Any>(originState)
                    .setPayload(payload)
                    .setReuseLastState(false)
            )
        } else if (state is SetDestinationAfterProposalState) {
            // Initial destination suggestions are rebuilt from the core payload before leaving the
            // after-proposal state. The destination screen then opens with a list rather than the
            // stale one from before the proposal.
            payload.destinationAddressesSuggestions = this.getInitialSuggestions(
                true,
                this.getCorePayload2(state)
            )

            state = stateMachine.buildState(
                State.builder<Any>(destinationState)
                    .setPayload(payload)
                    .setReuseLastState(false)
            )
        } else if (state is SetOnMapDestinationMovingToFavoriteMarkerState) {
            // Moving to a favourite marker keeps the favourite's coordinates, and the camera
            // position is recorded only in currentMapLocation.
            state = stateMachine.buildState(
                State.builder<Any>(onMapDestinationState)
                    .setPayload(payload)
            )
        } else if (state is SetOnMapDestinationMapMovingState) {
            // A free drag in on-map destination mode commits the map centre as the destination and
            // stays in on-map mode.
            setDestinationFromManualSelection(currentMapLocation, payload)

            state = stateMachine.buildState(
                State.builder<Any>(onMapDestinationState)
                    .setPayload(payload)
            )
        } else if (state is SetOriginLastKnownLocationState) {
            // The last-known-location start follows the same dropoff-first rule as the origin
            // suggestion branch. It also forces a new state, so a stale earlier idle state is not
            // reused.
            state = stateMachine.buildState(
                State.builder<Any>(if (repositoriesContainer.getSettingsManager().isDropoffFirstEnabled()) destinationState else originState)
                    .setPayload(payload)
                    .setReuseLastState(false)
            )
        }
        return state
    }
}
