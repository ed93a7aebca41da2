package via.rider.statemachine.eventhandlers

import android.text.TextUtils
import com.google.android.gms.maps.model.LatLng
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
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToDropoffSuggestionLocationState
import via.rider.statemachine.states.idle.map.SetOnMapDestinationMovingToManualSelectionState
import via.rider.statemachine.states.idle.map.SetOnMapOriginMovingToManualSelectionState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState
import via.rider.statemachine.states.idle.suggestions.MapMovingToSelectedDestinationAddressSuggestionState
import via.rider.statemachine.states.idle.suggestions.MapMovingToSelectedOriginAddressSuggestionState
import via.rider.statemachine.states.idle.suggestions.RequestingDestinationAddressAutoCompleteState
import via.rider.util.GeoUtils
import via.statemachine.State
import via.statemachine.annotations.AutoEventHandler

@AutoEventHandler(events = [KeyboardVisibilityChangeEvent::class,
    ClickActivityBackButtonEvent::class, OriginSuggestionsWithDetailsEvent::class,
    DestinationSuggestionsWithDetailsEvent::class, ClickOriginSuggestionEvent::class,
    ClickDestinationSuggestionEvent::class, ClickSetOriginEvent::class, ClickOriginAddressViewEvent::class,
    ClickDestinationAddressViewEvent::class, MapMoveStartedEvent::class, MapMoveFinishedEvent::class,
    MapMoveCanceledEvent::class, ResetOriginEvent::class, ResetDestinationEvent::class,
    ClickClearOriginAddressInputEvent::class, OriginAddressSuggestionsResponseEvent::class,
    DestinationAddressSuggestionsResponseEvent::class, ClickClearDestinationAddressInputEvent::class,
    OriginAddressInputEditedEvent::class, DestinationAddressInputEditedEvent::class,
    ClickIdleAddPassengerEvent::class, ClickIdleRemovePassengerEvent::class,
    OriginAddressResponseEvent::class, DestinationGeocodeAddressResponseEvent::class,
    PaymentMethodClickedEvent::class, ProfileSwitcherClickedEvent::class,
    ChangePersonaRequestSent::class, ChangePersonaErrorEvent::class, PersonaChangeResponseEvent::class,
    MapReadyEvent::class, ClickIdleCurrentLocationButtonEvent::class,
    DeeplinkReceivedEvent::class, CameraInZoneChangedEvent::class,
    ManualSelectionOriginResponseEvent::class, ManualSelectionOriginErrorEvent::class,
    ClickInactiveManualSelectionOriginDialogButtonEvent::class,
    ClickManualSelectionOriginListDialogCloseButtonEvent::class, ClickOriginWhitelistSelectedEvent::class,
    ClickSetDestinationEvent::class, ManualSelectionDestinationResponseEvent::class, ManualSelectionDestinationErrorEvent::class,
    ClickInactiveManualSelectionDestinationDialogButtonEvent::class,
    ClickManualSelectionDestinationListDialogCloseButtonEvent::class,
    ClickDestinationWhitelistSelectedEvent::class, ClickMapMarkerAnimationFinishedEvent::class,
    ClickMapMarkerAnimationCanceledEvent::class, PoiSelectedEvent::class, DropoffSuggestionClickEvent::class,
    DropoffSuggestionManualSelectionClickEvent::class, MapMoveToDropoffSuggestionFinishedEvent::class,
    ClickMapMarkerEvent::class, PickupDropoffBottomStateChangedEvent::class, ClickSetOnMapEvent::class,
    DestinationAddressPlaceDetailsRequestSentEvent::class, AddressPlaceDetailsResponseEvent::class,
    ClickOriginAddressBubbleViewEvent::class, ClickDestinationAddressBubbleViewEvent::class,
    ClickExitAppDialogPositiveEvent::class, ClickExitAppDialogNegativeEvent::class, ClickIdleChangePlusOneTypesDoneEvent::class,
    IdlePlusOneTypesErrorEvent::class, ClickSwapOriginAndDestinationEvent::class, SwapOriginAndDestinationFinishedEvent::class,
    OnActivePersonaChangedEvent::class, ClickOriginOutOfZoneButtonEvent::class, ClickDestinationOutOfZoneButtonEvent::class,
    ClickAddDestinationSuggestionToFavoriteEvent::class, ClickAddOriginSuggestionToFavoriteEvent::class,
    AddDestinationToFavoriteAddressPlaceDetailsResponseEvent::class,
    AddOriginToFavoriteAddressPlaceDetailsResponseEvent::class,
    AddedFavoriteFinishedEvent::class, ClickToolbarWavButtonEvent::class, ClickPositiveWavConfirmationEvent::class,
    ClickNegativeWavConfirmationEvent::class, WavToggleUpdateResponseEvent::class, WavToggleUpdateErrorEvent::class,
    ClickIdleLocationButtonWithGpsTurnedOffEvent::class, ClickIdleEnableLocationServicesDialogPositiveEvent::class,
    ClickIdleEnableLocationServicesDialogNegativeEvent::class, PickupDropoffBottomStateInitEvent::class,
    ClickDismissPoiSelectionAnimationFinishedEvent::class, ClickDismissPoiSelectionAnimationCanceledEvent::class,
    ShowOriginManualSelectionBeforeProposalEvent::class, UpdatedPermittedAreasInEditOriginAddressEvent::class,
    UpdatedPermittedAreasAfterSelectedOriginAddressSuggestionEvent::class,
    UpdatedPermittedAreasAfterClickToEditOriginAddressEvent::class, ClickRefreshEmailVerificationEvent::class,
    ClickRefreshEmailVerificationFinishedEvent::class, ClickSearchDestinationAddressViewEvent::class,
    RefreshViewModelsFromLegacyEvent::class, PlusOneTypesLoadingInTheBackgroundEvent::class,
    PlusOneTypesStoppedLoadingInTheBackgroundEvent::class])
class IdleEventHandler : BaseIdleEventHandler(), RiderEventHandler {

    // Handles place details for a chosen address suggestion or favorite. Depending on the
    // permitted and manual-selection areas, it moves to manual selection, to a ready endpoint, to
    // editing the other address, or only moves the map.
    override fun handleAddressPlaceDetailsResponse(state: State<*>, event: AddressPlaceDetailsResponseEvent): State<*> {
        val payload = fromState(state)
        // Whether this lookup belongs to the origin or the destination is decided only by the
        // current state. Any state other than SetOriginState is handled as the destination flow.
        val originFlow = state is SetOriginState
        return when {
            // A null event payload means the place-details lookup gave nothing. The user stays in
            // the current set-origin or set-destination state, built with the flag true.
            event.payload != null -> {
                val latLng = event.payload.serializableFavorite.run {
                    LatLng(latitude, longitude)
                }

                // The favorite's coordinates are checked against the permitted areas before
                // anything else. A point outside them never reaches polygon lookup, and only the
                // camera target is moved.
                if (GeoUtils.isInPermittedArea(repositoriesContainer,
                      latLng)) {
                    val locationLatLng = event.payload.serializableFavorite.latLng
                    val googleLatLng = GeoUtils.toGoogleLatLng(locationLatLng)
                    // A non-null polygon means the point falls in a manual-selection zone, so the
                    // rider must pick an exact spot on the map instead of taking the favorite as
                    // is.
                    val manualSelectionPolygon = repositoriesContainer.getPermittedAreasRepository().getManualSelectionPolygonByLocation(googleLatLng)
                    when {
                        manualSelectionPolygon != null -> {
                            payload.corePayload.isKeyboardOpen = false
                            payload.currentMapLocation = locationLatLng
                            // The camera is zoomed in to level 17 so the rider can choose a
                            // precise point inside the polygon.
                            payload.cameraZoomLevel = 17
                            if (originFlow) {
                                payload.originSelectedPolygon = manualSelectionPolygon
                                // The endpoint marker is removed because the point will be chosen
                                // again inside the polygon.
                                payload.removeMarker(MarkerType.ORIGIN_MARKER)
                            } else {
                                payload.destinationManuallySelectedPolygon = manualSelectionPolygon
                                payload.removeMarker(MarkerType.DESTINATION_MARKER)
                                // In the destination flow the origin marker is redrawn from the
                                // stored origin, so it stays visible while the camera moves into
                                // the destination's polygon. If either conversion yields null, no
                                // marker is set.
                                payload.originLatLng?.let { latLng ->
                                    GeoUtils.toGoogleLatLng(latLng)?.let { locationLatLng ->
                                        payload.setMarker(MarkerType.ORIGIN_MARKER, locationLatLng)
                                    }
                                }
                            }
                            // setReuseLastState(false) forces a new state instance, so the payload
                            // changes above are not lost to a cached state.
                            stateMachine.buildState(State.builder(if (originFlow) SetOnMapOriginMovingToManualSelectionState::
                                  class.java else SetOnMapDestinationMovingToManualSelectionState::class.java)
                              .setPayload(payload).setReuseLastState(false))
                        }
                        else -> {
                            // Dropping the entry saved under this key means a later back step
                            // cannot return to a manual-selection state that this path skipped.
                            stateMachine.removeSavedPreviousStateByKey("via.rider.statemachine.eventhandlers.IdleEventHandler.CLICK_MANUAL_SELECTION_SAVED_STATE_KEY")
                            val previousPoint = if (originFlow) payload.destinationLatLng else payload.originLatLng
                            // The opposite endpoint must already exist and lie inside its own
                            // permitted area before we can jump straight to a ready-for-proposal
                            // state. Otherwise the user is sent to edit that other address.
                            if (previousPoint != null && isWithinPermittedArea(previousPoint.lat, previousPoint.lng, !originFlow)) {
                                payload.corePayload.isKeyboardOpen = false
                                payload.readyForProposal = true
                                if (originFlow) {
                                    stateMachine.buildState(State.builder(SetOriginState::class.java)
                                          .setPayload(applyOrigin(state, null, locationLatLng)))
                                } else {
                                    stateMachine.buildState(State.builder(SetDestinationState::class.java)
                                          .setPayload(applyDestination(state, null, locationLatLng)))
                                }
                            } else {
                                // The flows cross over here. After choosing an origin the user
                                // goes on to edit the destination, and after choosing a
                                // destination they go back to edit the origin.
                                val stateBuilder = State.builder(if (originFlow) EditDestinationAddressState::class.java else
                                      EditOriginAddressState::class.java)
                                // This shadows the outer payload on purpose. The edit state needs
                                // an edit-shaped payload, and the one from fromState is used only
                                // by the other branches.
                                val payload = getEditIdleAddressPayload(state)
                                if (originFlow) {
                                    payload.originLatLng = locationLatLng
                                } else {
                                    payload.destinationLatLng = locationLatLng
                                }
                                // Destination suggestions are filled in both flows, whether the
                                // next screen edits the origin or the destination.
                                payload.destinationAddressesSuggestions =
                                      getInitialSuggestions(true, getCorePayloadFromState(state))
                                buildState(stateBuilder.setPayload(payload))
                            }
                        }
                    }
                } else {
                    // The frontend LatLng type is built here, not the Google one made above,
                    // because payload locations use the frontend type.
                    payload.currentMapLocation = event.payload.serializableFavorite.run {
                        via.rider.frontend.entity.location.LatLng(latitude, longitude)
                    }
                    if (originFlow) {
                        stateMachine.buildState(State.builder(MapMovingToSelectedOriginAddressSuggestionState::class.java)
                              .setPayload(payload))
                    } else {
                        stateMachine.buildState(State.builder(MapMovingToSelectedDestinationAddressSuggestionState::class.java)
                              .setPayload(payload))
                    }
                }
            }
            // Reached only when the event payload is null.
            originFlow -> buildState(SetOriginState::class.java, true)
            else -> buildState(SetDestinationState::class.java, true)
        }
    }

    // After the permitted areas are refreshed, this continues straight into editing the origin
    // address.
    override fun handleUpdatedPermittedAreasAfterClickToEditOriginAddress(
            state: State<*>,
            event: UpdatedPermittedAreasAfterClickToEditOriginAddressEvent
    ): State<*> {
        return buildEditOriginAddressState(state)
    }

    // Stores the suggestion's location as the destination, then lets the moving state animate the
    // map to it.
    override fun handleDropoffSuggestionClick(state: State<*>, event: DropoffSuggestionClickEvent): State<*> {
        val payload = fromState(state)
        payload.destinationLatLng = event.payload.serializableFavorite.latLng
        return buildState(State.builder(SetDestinationMovingToDropoffSuggestionLocationState::class.java).setPayload(payload))
    }

    // Each edit of the destination text updates the edit payload. Empty text rebuilds the current
    // state, and any other text starts an autocomplete request.
    override fun handleDestinationAddressInputEdited(
            state: State<*>,
            event: DestinationAddressInputEditedEvent
    ): State<*> {
        val payload = getEditIdleAddressPayload(state).also { payload ->
            payload.destinationAddressInputText = event.payload
        }
        return when {
            // TextUtils.isEmpty treats null and "" the same, so clearing the field never sends an
            // autocomplete request.
            TextUtils.isEmpty(event.payload) -> {
                // The current state's own class is rebuilt with reuse off, so the cleared text
                // shows without changing state.
                stateMachine.buildState(State.builder(state::class.java).setPayload(payload)
                      .setReuseLastState(false))
            }
            else -> {
                stateMachine.buildState(State.builder(RequestingDestinationAddressAutoCompleteState::class.java).setPayload(payload)
                      .setReuseLastState(false))
            }
        }
    }
}
