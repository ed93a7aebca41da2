package via.rider.statemachine.eventhandlers

import via.rider.model.AddressEntity
import via.rider.model.MarkerType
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
import via.rider.statemachine.payload.MapMarkerType
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToFavoriteMarkerState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToOriginFavoriteMarkerState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToOriginPoiMarkerState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToPoiMarkerState
import via.rider.statemachine.states.idle.map.SetOnMapDestinationMovingToFavoriteMarkerState
import via.rider.statemachine.states.idle.map.SetOnMapDestinationMovingToManualSelectionState
import via.rider.statemachine.states.idle.map.SetOnMapDestinationMovingToOriginManualSelectionState
import via.rider.statemachine.states.idle.map.SetOnMapDestinationMovingToPoiMarkerState
import via.rider.statemachine.states.idle.map.SetOnMapOriginMovingToFavoriteMarkerState
import via.rider.statemachine.states.idle.map.SetOnMapOriginMovingToManualSelectionState
import via.rider.statemachine.states.idle.map.SetOnMapOriginMovingToPoiMarkerState
import via.rider.statemachine.states.idle.map.SetOriginMovingToFavoriteMarkerState
import via.rider.statemachine.states.idle.map.SetOriginMovingToPoiMarkerState
import via.rider.statemachine.states.interfaces.SetOnMapInterface
import via.rider.util.GeoUtils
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
        PlusOneTypesStoppedLoadingInTheBackgroundEvent::class,
    ]
)
/**
 * Handles the idle-flow events listed in the annotation. Only the map-marker click is overridden
 * here; every other listed event is handled by the base idle handler.
 */
class IdleEventHandler : BaseIdleEventHandler(), RiderEventHandler {

    // Turns a click on a map marker into the next state, depending on the marker type and the current state.
    override fun handleClickMapMarker(state: State<*>, event: ClickMapMarkerEvent): State<*> =
        with(fromState(state)) {
            // The clicked-from state is stored under a fixed key before any branch runs, so a
            // later state can return to it. This happens on every click, including marker types
            // that leave the state unchanged.
            stateMachine.savePreviousState(
                "via.rider.statemachine.eventhandlers.IdleEventHandler.CLICK_MAP_MARKER_SAVED_STATE_KEY",
                state
            )
            // Only POI, drop-off suggestion and favorite markers lead to a new state. Any other
            // marker type rebuilds the current state class with the last state reused, so the
            // click has no effect.
            when (event.payload.markerType) {
                // POI and drop-off suggestion markers share this path. If the marker sits inside a
                // manual-selection polygon, the polygon wins over the POI, and the address comes
                // from the polygon label instead of the POI.
                MapMarkerType.POI, MapMarkerType.DROPOFF_SUGGESTION -> {
                    // Outside the origin and destination states, a marker click keeps the current
                    // state.
                    if (state is SetOriginState) {
                        // The marker position must be non-null here; the !! throws if a POI or
                        // suggestion marker arrives without one.
                        GeoUtils.toLatLng(event.payload.marker!!.position).let { markerLocation ->
                            repositoriesContainer.polygonsRepository.getManualSelectionPolygonByLocation(
                                GeoUtils.toGoogle(markerLocation)
                            )
                                ?.let { polygon ->
                                    fromState(state)
                                        .also {
                                            // A polygon hit selects the origin by polygon. The
                                            // move target is the marker position, not a point
                                            // chosen by the polygon.
                                            it.originSelectedPolygon = polygon
                                            // Zoom level 17 is used on every path that moves the
                                            // camera to a clicked marker.
                                            it.cameraZoomLevel = 17
                                            it.corePayload.isOriginManuallySelected = true
                                            // In-zone status is taken from the marker's
                                            // coordinates, so it matches the point the camera is
                                            // moving to.
                                            it.inZone = isInZone(
                                                markerLocation.lat,
                                                markerLocation.lng
                                            )
                                            // The polygon label fills all three address fields,
                                            // because a polygon carries no street-level address.
                                            it.originAddress = AddressEntity(
                                                polygon.label,
                                                polygon.label,
                                                polygon.label
                                            )
                                            // This payload comes from a fresh fromState call, not
                                            // the receiver `this` used in the no-polygon branch.
                                            // Both are derived from the same state.
                                            it.currentMapLocation = markerLocation
                                        }
                                        .let { payload ->
                                            buildState(
                                                State.builder(SetOnMapOriginMovingToManualSelectionState::class.java)
                                                    .setPayload(payload)
                                            )
                                        }
                                }
                                ?: this.also { payload ->
                                    payload.currentMapLocation =
                                        GeoUtils.toLatLng(event.payload.marker!!.position)
                                    // The POI stored on the event may be null. It is kept as the
                                    // origin POI, and the target state then depends on whether the
                                    // previous state was a set-on-map state.
                                    payload.originPoiEntity = event.payload.poi
                                    payload.cameraZoomLevel = 17
                                }
                                    .let { payload ->
                                        stateMachine.buildState(
                                            State.builder(
                                                when (stateMachine.previousState) {
                                                    is SetOnMapInterface -> SetOnMapOriginMovingToPoiMarkerState::class.java
                                                    else -> SetOriginMovingToPoiMarkerState::class.java
                                                }
                                            ).setPayload(payload)
                                        )
                                    }
                        }
                    } else if (state is SetDestinationState) {
                        // The polygon lookup here takes the marker position directly, while the
                        // origin branch converts it through GeoUtils. Both are expected to be the
                        // same point.
                        GeoUtils.toLatLng(event.payload.marker!!.position).let { markerLocation ->
                            repositoriesContainer.polygonsRepository.getManualSelectionPolygonByLocation(
                                event.payload.marker!!.position
                            )
                                ?.let { polygon ->
                                    fromState(state)
                                        .let {
                                            // Zoom and camera target are set before the branch, so
                                            // they apply whether the polygon becomes the origin or
                                            // the destination.
                                            it.cameraZoomLevel = 17
                                            it.currentMapLocation = markerLocation
                                            // With drop-off-first enabled and the current state
                                            // not set-on-map, a click in the destination state
                                            // fills the origin. Otherwise it fills the
                                            // destination. The same rule appears in the POI and
                                            // favorite branches below.
                                            val destinationStateClass =
                                                if (repositoriesContainer.settingsManager.isDropoffFirstEnabled && state !is SetOnMapInterface) {
                                                    // The origin is selected from the polygon while
                                                    // still in the destination flow. The origin fields
                                                    // mirror the SetOriginState polygon branch above.
                                                    it.originSelectedPolygon = polygon
                                                    it.corePayload.isOriginManuallySelected = true
                                                    // In-zone is computed only when the origin is set.
                                                    // The destination path leaves inZone unchanged.
                                                    it.inZone = isInZone(
                                                        markerLocation.lat,
                                                        markerLocation.lng
                                                    )
                                                    // The polygon label fills every field of the origin
                                                    // address.
                                                    it.originAddress = AddressEntity(
                                                        polygon.label,
                                                        polygon.label,
                                                        polygon.label
                                                    )
                                                    // This target state moves the camera to the origin
                                                    // polygon from within the destination flow.
                                                    SetOnMapDestinationMovingToOriginManualSelectionState::class.java
                                                } else {
                                                    // The destination is marked as manually selected,
                                                    // and its address is built from the polygon label.
                                                    it.destinationManuallySelectedPolygon = polygon
                                                    it.corePayload.isDestinationManuallySelected =
                                                        true
                                                    it.destinationAddress = AddressEntity(
                                                        polygon.label,
                                                        polygon.label,
                                                        polygon.label
                                                    )
                                                    // The existing destination marker is removed, so it
                                                    // does not stay on the map alongside the selected
                                                    // polygon.
                                                    it.removeMarker(MarkerType.DESTINATION_MARKER)
                                                    // A second saved-state key is used only for manual
                                                    // destination selection, in addition to the
                                                    // marker-click key saved at the start of this
                                                    // handler.
                                                    stateMachine.savePreviousState(
                                                        "via.rider.statemachine.eventhandlers.IdleEventHandler.CLICK_MANUAL_SELECTION_SAVED_STATE_KEY",
                                                        state
                                                    )
                                                    // This is the destination counterpart of the origin
                                                    // manual-selection move.
                                                    SetOnMapDestinationMovingToManualSelectionState::class.java
                                                }
                                            // The same payload that was just changed is attached
                                            // to the chosen state class.
                                            buildState(
                                                State.builder(
                                                    destinationStateClass
                                                ).setPayload(it)
                                            )
                                        }
                                }
                                ?: this.let { payload ->
                                    payload.cameraZoomLevel = 17
                                    // With no polygon at the marker, the POI itself is used, and
                                    // the camera moves to the marker position.
                                    payload.currentMapLocation =
                                        GeoUtils.toLatLng(event.payload.marker!!.position)
                                    // The drop-off-first rule sends the POI to the origin.
                                    // Otherwise it becomes the destination POI.
                                    val stateClass =
                                        if (repositoriesContainer.settingsManager.isDropoffFirstEnabled && state !is SetOnMapInterface) {
                                            // The POI may be null, because the event does not
                                            // guarantee one for drop-off suggestion markers.
                                            payload.originPoiEntity = event.payload.poi
                                            // The origin-POI state here does not depend on the
                                            // previous state. Only the destination path checks it.
                                            SetDestinationMovingToOriginPoiMarkerState::class.java
                                        } else {
                                            payload.destinationPoiEntity = event.payload.poi
                                            // The previous state, not the current one, decides
                                            // which move state is used. This keeps the set-on-map
                                            // mode of the flow the user came from.
                                            when (stateMachine.previousState) {
                                                is SetOnMapInterface -> SetOnMapDestinationMovingToPoiMarkerState::class.java
                                                else -> SetDestinationMovingToPoiMarkerState::class.java
                                            }
                                        }
                                    // The payload is the receiver from fromState(state), which was
                                    // changed in place above.
                                    stateMachine.buildState(
                                        State.builder(stateClass)
                                            .setPayload(payload)
                                    )
                                }
                        }
                    } else {
                        // In any state other than origin or destination selection, a POI or
                        // suggestion click keeps the current state.
                        stateMachine.buildState(
                            State.builder(state::class.java)
                                .setReuseLastState(true)
                        )
                    }
                }

                // A favorite marker never goes through the polygon lookup. The favorite is applied
                // directly as the origin or destination.
                MapMarkerType.FAVORITE -> {
                    // The favorite is passed on as it stands and may be null; it is not checked
                    // here.
                    event.payload.favorite.let { favorite ->
                        if (state is SetOriginState) {
                            // The zoom level and camera target match the POI path. Only the stored
                            // entity is different.
                            this.let { payload ->
                                payload.cameraZoomLevel = 17
                                // The marker position is required here as well; a null position
                                // throws.
                                payload.currentMapLocation =
                                    GeoUtils.toLatLng(event.payload.marker!!.position)
                                // The favorite becomes the origin favorite, whichever target state
                                // is chosen below.
                                payload.originFavorite = favorite
                                // The previous state decides between the set-on-map move state and
                                // the plain move state.
                                val stateClass =
                                    when (stateMachine.previousState) {
                                        is SetOnMapInterface -> SetOnMapOriginMovingToFavoriteMarkerState::class.java
                                        else -> SetOriginMovingToFavoriteMarkerState::class.java
                                    }
                                // The state is built with the receiver payload that was changed
                                // above.
                                stateMachine.buildState(
                                    State.builder(stateClass)
                                        .setPayload(payload)
                                )
                            }
                        } else if (state is SetDestinationState) {
                            // The destination state class is chosen before the drop-off-first
                            // check. It is only used when the favorite becomes the destination.
                            val stateClass =
                                when (stateMachine.previousState) {
                                    is SetOnMapInterface -> SetOnMapDestinationMovingToFavoriteMarkerState::class.java
                                    else -> SetDestinationMovingToFavoriteMarkerState::class.java
                                }
                            // Zoom and camera target are set whichever endpoint the favorite
                            // fills.
                            this.let { payload ->
                                payload.cameraZoomLevel = 17
                                // The camera moves to the marker position; the !! throws if the
                                // position is null.
                                payload.currentMapLocation =
                                    GeoUtils.toLatLng(event.payload.marker!!.position)
                                // This is the same drop-off-first rule as in the POI and polygon
                                // paths. It applies only when the current state is not a
                                // set-on-map state.
                                if (
                                    repositoriesContainer.settingsManager.isDropoffFirstEnabled &&
                                    state !is SetOnMapInterface
                                ) {
                                    // The favorite fills the origin while the flow stays in
                                    // destination selection.
                                    payload.originFavorite = favorite
                                    // This state moves toward the origin favorite from within the
                                    // destination flow.
                                    stateMachine.buildState(
                                        State.builder(SetDestinationMovingToOriginFavoriteMarkerState::class.java)
                                            .setPayload(payload)
                                    )
                                } else {
                                    // The favorite fills the destination, using the state class
                                    // picked from the previous state.
                                    payload.destinationFavorite = favorite
                                    // The target state is the set-on-map or plain destination
                                    // favorite move, as chosen above.
                                    stateMachine.buildState(
                                        State.builder(stateClass)
                                            .setPayload(payload)
                                    )
                                }
                            }
                        } else {
                            // A favorite marker clicked outside origin or destination selection
                            // keeps the current state.
                            stateMachine.buildState(
                                State.builder(state::class.java)
                                    .setReuseLastState(true)
                            )
                        }
                    }
                }

                else -> stateMachine.buildState(
                    State.builder(state::class.java)
                        .setReuseLastState(true)
                )
            }
        }
}
